// Host stand-in for Mojang's renderpearl com.mojang.renderpearl.api.pipeline.BindGroupLayout: not the real class; only what WalksyLib calls.
package com.mojang.renderpearl.api.pipeline;

import java.util.ArrayList;
import java.util.List;

/** The named resources (uniform blocks, sampled textures) a group of shader bindings expects. */
public record BindGroupLayout(String label, List<Entry> entries) {
    public BindGroupLayout {
        entries = List.copyOf(entries);
    }

    public static Builder builder(String label) {
        return new Builder(label);
    }

    public enum Kind {
        UNIFORM_BUFFER,
        TEXEL_BUFFER,
        SAMPLED_TEXTURE
    }

    public record Entry(String name, Kind kind) {
    }

    public static final class Builder {
        private final String label;
        private final List<Entry> entries = new ArrayList<>();

        private Builder(String label) {
            this.label = label;
        }

        public Builder withUniformBuffer(String name) {
            this.entries.add(new Entry(name, Kind.UNIFORM_BUFFER));
            return this;
        }

        public Builder withSampledTexture(String name) {
            this.entries.add(new Entry(name, Kind.SAMPLED_TEXTURE));
            return this;
        }

        public BindGroupLayout build() {
            return new BindGroupLayout(this.label, this.entries);
        }
    }
}
