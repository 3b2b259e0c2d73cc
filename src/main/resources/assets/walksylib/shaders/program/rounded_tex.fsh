#version 330

#moj_import <minecraft:dynamictransforms.glsl>

uniform sampler2D Sampler0;

in vec2 texCoord0;
in vec4 vertexColor;

out vec4 fragColor;

// Red and green carry the offset from the corner centre in radius units (zero on the bands); alpha is the tint.
void main() {
    float dist = length(vertexColor.rg);
    float aa = max(fwidth(dist), 1.0e-4);
    vec4 color = texture(Sampler0, texCoord0);
    color.a *= vertexColor.a * (1.0 - smoothstep(1.0 - aa, 1.0 + aa, dist));
    if (color.a == 0.0) {
        discard;
    }
    fragColor = color * ColorModulator;
}
