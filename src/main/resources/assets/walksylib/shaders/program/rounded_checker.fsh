#version 330

#moj_import <minecraft:dynamictransforms.glsl>

in vec2 texCoord0;
in vec4 vertexColor;

out vec4 fragColor;

// A transparency checkerboard, 4 x 4 cells across the circle; UV runs -1..1 (u mirrored to flip the pattern).
void main() {
    float dist = length(texCoord0);
    float aa = max(fwidth(dist), 1.0e-4);
    vec2 cell = floor((texCoord0 + 1.0) * 2.0);
    vec3 rgb = mix(vec3(1.0), vec3(0.8), mod(cell.x + cell.y, 2.0));
    float alpha = vertexColor.a * (1.0 - smoothstep(1.0 - aa, 1.0 + aa, dist));
    if (alpha == 0.0) {
        discard;
    }
    fragColor = vec4(rgb, alpha) * ColorModulator;
}
