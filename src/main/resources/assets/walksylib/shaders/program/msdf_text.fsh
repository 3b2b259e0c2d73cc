#version 330

#moj_import <minecraft:dynamictransforms.glsl>

uniform sampler2D Sampler0;

// The distance field's range in atlas pixels.
layout(std140) uniform MsdfParams {
    float PxRange;
};

in vec2 texCoord0;
in vec4 vertexColor;

out vec4 fragColor;

float median(float r, float g, float b) {
    return max(min(r, g), min(max(r, g), b));
}

void main() {
    vec3 field = texture(Sampler0, texCoord0).rgb;
    vec2 unitRange = vec2(PxRange) / vec2(textureSize(Sampler0, 0));
    float screenPxRange = max(0.5 * dot(unitRange, 1.0 / fwidth(texCoord0)), 1.0);
    float opacity = clamp(screenPxRange * (median(field.r, field.g, field.b) - 0.5) + 0.5, 0.0, 1.0);
    if (opacity == 0.0) {
        discard;
    }
    fragColor = vec4(vertexColor.rgb, vertexColor.a * opacity) * ColorModulator;
}
