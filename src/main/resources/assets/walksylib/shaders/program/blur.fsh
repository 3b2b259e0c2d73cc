#version 330

uniform sampler2D DiffuseSampler;

layout(std140) uniform SamplerInfo {
    vec2 OutSize;
    vec2 InSize;
};

// Direction (xy) and number of paired taps (z); each tap holds its weight (x) and offset in texels (y).
layout(std140) uniform Config {
    vec4 BlurHeader;
    vec4 Taps[257];
};

out vec4 fragColor;

void main() {
    vec2 uv = gl_FragCoord.xy / OutSize;
    vec2 texel = BlurHeader.xy / InSize;
    vec4 color = texture(DiffuseSampler, uv) * Taps[0].x;
    int taps = int(BlurHeader.z);
    for (int i = 1; i <= taps; i++) {
        vec2 offset = texel * Taps[i].y;
        color += (texture(DiffuseSampler, uv + offset) + texture(DiffuseSampler, uv - offset)) * Taps[i].x;
    }
    fragColor = color;
}
