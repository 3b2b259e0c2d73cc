#version 330

// The unit square (0,0)-(1,1), spread over the whole target.
in vec3 Position;

void main() {
    gl_Position = vec4(Position.xy * 2.0 - 1.0, 0.0, 1.0);
}
