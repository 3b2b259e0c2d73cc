// Host stand-in for Mojang's renderpearl com.mojang.renderpearl.api.pipeline.RenderPipeline: not the real class; only what WalksyLib calls.
package com.mojang.renderpearl.api.pipeline;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/** A description of how to draw: shaders, bindings, vertex layout, topology and colour target. Holds what it was built with. */
public final class RenderPipeline {
    private final Identifier location;
    private final Identifier vertexShader;
    private final Identifier fragmentShader;
    private final Map<Integer, VertexFormat> vertexBindings;
    @Nullable
    private final ColorTargetState colorTargetState;

    private RenderPipeline(Builder builder) {
        this.location = builder.location;
        this.vertexShader = builder.vertexShader;
        this.fragmentShader = builder.fragmentShader;
        this.vertexBindings = Map.copyOf(builder.vertexBindings);
        this.colorTargetState = builder.colorTargetState;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Identifier getLocation() {
        return this.location;
    }

    public Identifier getVertexShader() {
        return this.vertexShader;
    }

    public Identifier getFragmentShader() {
        return this.fragmentShader;
    }

    @Nullable
    public VertexFormat getVertexFormat(int slot) {
        return this.vertexBindings.get(slot);
    }

    @Nullable
    public ColorTargetState getColorTargetState() {
        return this.colorTargetState;
    }

    @Override
    public String toString() {
        return this.location.toString();
    }

    public static final class Builder {
        private Identifier location;
        private Identifier vertexShader;
        private Identifier fragmentShader;
        private final Map<Integer, VertexFormat> vertexBindings = new TreeMap<>();
        @Nullable
        private ColorTargetState colorTargetState = ColorTargetState.OPAQUE;

        private Builder() {
        }

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(Identifier shader) {
            this.vertexShader = shader;
            return this;
        }

        public Builder withFragmentShader(Identifier shader) {
            this.fragmentShader = shader;
            return this;
        }

        /**
         * Ignores the layout and keeps no trace of it, while the library's builder records the
         * pipeline's bind group layouts.
         */
        public Builder withBindGroupLayout(BindGroupLayout layout) {
            return this;
        }

        public Builder withVertexBinding(int slot, VertexFormat format) {
            this.vertexBindings.put(slot, format);
            return this;
        }

        /**
         * Ignores the topology and keeps no trace of it, while the library's builder records how
         * vertices form primitives.
         */
        public Builder withPrimitiveTopology(PrimitiveTopology topology) {
            return this;
        }

        public Builder withColorTargetState(@Nullable ColorTargetState state) {
            this.colorTargetState = state;
            return this;
        }

        public RenderPipeline build() {
            if (this.location == null) {
                throw new IllegalStateException("Render pipeline has no location");
            }
            if (this.vertexShader == null || this.fragmentShader == null) {
                throw new IllegalStateException("Render pipeline " + this.location + " is missing a shader");
            }
            return new RenderPipeline(this);
        }
    }
}
