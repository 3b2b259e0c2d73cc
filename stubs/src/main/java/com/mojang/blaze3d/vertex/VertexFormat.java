// Host stand-in for Mojang's blaze3d com.mojang.blaze3d.vertex.VertexFormat: not the real class; only what WalksyLib calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/** An ordered list of vertex elements, packed without padding. */
public final class VertexFormat {
    private final List<VertexFormatElement> elements;
    private final int[] offsets;
    private final int vertexSize;

    private VertexFormat(List<VertexFormatElement> elements) {
        this.elements = List.copyOf(elements);
        this.offsets = new int[elements.size()];
        int offset = 0;
        for (int i = 0; i < elements.size(); i++) {
            this.offsets[i] = offset;
            offset += elements.get(i).byteSize();
        }
        this.vertexSize = offset;
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<String> getElementAttributeNames() {
        return this.elements.stream().map(VertexFormatElement::name).toList();
    }

    public int getVertexSize() {
        return this.vertexSize;
    }

    public boolean contains(VertexFormatElement element) {
        return this.elements.contains(element);
    }

    /** Byte offset of {@code element} within a vertex, or -1 if the format lacks it. */
    public int getOffset(VertexFormatElement element) {
        int index = this.elements.indexOf(element);
        return index < 0 ? -1 : this.offsets[index];
    }

    @Override
    public String toString() {
        return "VertexFormat" + getElementAttributeNames();
    }

    public static final class Builder {
        private final List<VertexFormatElement> elements = new ArrayList<>();

        private Builder() {
        }

        public Builder add(VertexFormatElement element) {
            if (this.elements.contains(element)) {
                throw new IllegalStateException("Duplicate vertex element " + element.name());
            }
            this.elements.add(element);
            return this;
        }

        public VertexFormat build() {
            return new VertexFormat(this.elements);
        }
    }
}
