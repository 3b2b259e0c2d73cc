#version 330

// One glass layer: every shape of the block, in device pixels from the bottom-left corner, over the backdrop.
#define MAX_SHAPES 32
#define SHAPE_VEC4S 13

uniform sampler2D BlurSampler;

layout(std140) uniform SamplerInfo {
    vec2 OutSize;
    vec2 InSize;
};

// Per shape: rect, clip, (radius, smoothing, opacity, focus), tint, shadow colour, (shadow expand, factor, offset),
// (refraction strength, thickness, factor, dispersion), (fresnel range, hardness, factor, chroma),
// (glare range, hardness, factor, angle), (glare convergence, opposite factor, bright edge, inner shadow),
// edge-darken colour and amount, rim colour and intensity, (tone floor, tone ceiling, directional glare, -).
// A negative shadow expand is an outline band of that width, with the offset's x as the shadow's spread.
layout(std140) uniform GlassShapes {
    vec4 Count;
    vec4 Shapes[MAX_SHAPES * SHAPE_VEC4S];
};

out vec4 fragColor;

vec4 shape(int i, int field) {
    return Shapes[i * SHAPE_VEC4S + field];
}

float roundRect(vec2 p, vec4 rect, float radius) {
    vec2 q = abs(p - (rect.xy + rect.zw) * 0.5) - (rect.zw - rect.xy) * 0.5 + radius;
    return length(max(q, 0.0)) + min(max(q.x, q.y), 0.0) - radius;
}

float smoothMin(float a, float b, float k) {
    if (k <= 0.0) {
        return min(a, b);
    }
    float h = clamp(0.5 + 0.5 * (b - a) / k, 0.0, 1.0);
    return mix(b, a, h) - k * h * (1.0 - h);
}

// 1 at the edge, falling to 0 at range pixels inside, shaped by hardness.
float band(float depth, float range, float hardness) {
    return range > 0.0 ? pow(clamp(1.0 - depth / range, 0.0, 1.0), max(hardness, 1.0e-3)) : 0.0;
}

void main() {
    vec2 p = gl_FragCoord.xy;
    float d = 1.0e6;
    float nearest = 1.0e6;
    int s = -1;
    for (int i = 0; i < int(Count.x); i++) {
        vec4 clip = shape(i, 1);
        if (p.x < clip.x || p.y < clip.y || p.x > clip.z || p.y > clip.w) {
            continue;
        }
        float di = roundRect(p, shape(i, 0), shape(i, 2).x);
        d = smoothMin(d, di, shape(i, 2).y);
        if (di < nearest) {
            nearest = di;
            s = i;
        }
    }
    if (s < 0) {
        discard;
    }

    vec4 rect = shape(s, 0);
    vec4 form = shape(s, 2);
    vec2 e = vec2(0.5, 0.0);
    vec2 n = normalize(vec2(roundRect(p + e.xy, rect, form.x) - roundRect(p - e.xy, rect, form.x),
            roundRect(p + e.yx, rect, form.x) - roundRect(p - e.yx, rect, form.x)) + 1.0e-6);
    float inside = clamp(0.5 - d, 0.0, 1.0);
    float depth = max(-d, 0.0);

    // Shadow below the glass, or an outline band along its edge.
    vec4 shade = shape(s, 4);
    vec4 drop = shape(s, 5);
    float outline = 0.0;
    float shadow = 0.0;
    if (drop.x < 0.0) {
        outline = shade.a * inside * (1.0 - smoothstep(-drop.x - 0.5, -drop.x + 0.5, depth));
        if (drop.z > 0.0) {
            shadow = shade.a * 0.6 * abs(drop.y) * (1.0 - smoothstep(0.0, drop.z, roundRect(p - vec2(0.0, drop.w), rect, form.x)));
        }
    } else if (drop.x > 0.0) {
        shadow = shade.a * 0.6 * drop.y * (1.0 - smoothstep(-drop.x, drop.x, roundRect(p - drop.zw, rect, form.x)));
    }

    // Refraction bends the backdrop inward near the edge, each colour by its own amount.
    vec4 ref = shape(s, 6);
    vec4 fresnel = shape(s, 7);
    vec2 bend = -n * band(depth, ref.y, ref.z) * ref.x * ref.y;
    float spread = 0.05 * ref.w * fresnel.w;
    vec3 color = vec3(texture(BlurSampler, (p + bend * (1.0 + spread)) / OutSize).r,
            texture(BlurSampler, (p + bend) / OutSize).g,
            texture(BlurSampler, (p + bend * (1.0 - spread)) / OutSize).b);

    vec4 tone = shape(s, 12);
    color = tone.x + color * (1.0 - tone.x - tone.y);
    vec4 tint = shape(s, 3);
    color = mix(color, tint.rgb, clamp(tint.a, 0.0, 1.0));

    color += 0.2 * band(depth, fresnel.x, fresnel.y) * fresnel.z;
    vec4 glare = shape(s, 8);
    vec4 glare2 = shape(s, 9);
    float facing = dot(n, vec2(cos(glare.w), sin(glare.w)));
    float aim = tone.z > 0.5
            ? pow(max(facing, 0.0), max(glare2.x, 1.0e-3)) + glare2.y * pow(max(-facing, 0.0), max(glare2.x, 1.0e-3))
            : 1.0;
    color += 0.1 * band(depth, glare.x, glare.y) * glare.z * aim;

    vec4 edge = shape(s, 10);
    float rim = band(depth, max(ref.y, 1.0), 1.0);
    color = mix(color, edge.rgb, clamp(abs(edge.w) * rim * (edge.w < 0.0 ? abs(n.x) : 1.0), 0.0, 1.0));
    color *= 1.0 - clamp(0.25 * glare2.w * rim, 0.0, 1.0);
    vec4 light = shape(s, 11);
    float ring = 1.0 - smoothstep(0.0, 1.5, depth);
    color = mix(color, light.rgb, clamp(ring * (light.w + 0.25 * glare2.z + 0.5 * form.w), 0.0, 1.0));

    float alpha = inside * form.z;
    vec4 glass = vec4(clamp(color, 0.0, 1.0) * alpha, alpha);
    vec4 under = vec4(shade.rgb, 1.0) * clamp(shadow, 0.0, 1.0) * form.z * (1.0 - alpha);
    vec4 line = vec4(shade.rgb, 1.0) * outline * form.z;
    fragColor = line + (1.0 - line.a) * (glass + under);
}
