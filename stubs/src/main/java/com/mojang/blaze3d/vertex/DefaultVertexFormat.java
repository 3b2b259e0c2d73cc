// Host stand-in for Mojang's blaze3d com.mojang.blaze3d.vertex.DefaultVertexFormat: not the real class; only what WalksyLib calls.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat POSITION = VertexFormat.builder()
            .add(VertexFormatElement.POSITION).build();
    public static final VertexFormat POSITION_COLOR = VertexFormat.builder()
            .add(VertexFormatElement.POSITION).add(VertexFormatElement.COLOR).build();
    public static final VertexFormat POSITION_TEX_COLOR = VertexFormat.builder()
            .add(VertexFormatElement.POSITION).add(VertexFormatElement.UV0).add(VertexFormatElement.COLOR).build();

    private DefaultVertexFormat() {
    }
}
