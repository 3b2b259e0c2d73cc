#version 330

#moj_import <minecraft:dynamictransforms.glsl>

in vec2 texCoord0;
in vec4 vertexColor;

out vec4 fragColor;

// UV is the offset from the corner centre in radius units (zero on the bands): outside the unit circle is cut away.
void main() {
    float dist = length(texCoord0);
    float aa = max(fwidth(dist), 1.0e-4);
    vec4 color = vertexColor;
    color.a *= 1.0 - smoothstep(1.0 - aa, 1.0 + aa, dist);
    if (color.a == 0.0) {
        discard;
    }
    fragColor = color * ColorModulator;
}
