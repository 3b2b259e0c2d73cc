// Host stand-in for Mojang's blaze3d com.mojang.blaze3d.vertex.DefaultVertexFormat: not the real class; only what WalksyLib calls.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat EMPTY = VertexFormat.builder().build();
    public static final VertexFormat POSITION = VertexFormat.builder()
            .add(VertexFormatElement.POSITION).build();
    public static final VertexFormat POSITION_COLOR = VertexFormat.builder()
            .add(VertexFormatElement.POSITION).add(VertexFormatElement.COLOR).build();
    public static final VertexFormat POSITION_TEX = VertexFormat.builder()
            .add(VertexFormatElement.POSITION).add(VertexFormatElement.UV0).build();
    public static final VertexFormat POSITION_TEX_COLOR = VertexFormat.builder()
            .add(VertexFormatElement.POSITION).add(VertexFormatElement.UV0).add(VertexFormatElement.COLOR).build();
    public static final VertexFormat POSITION_COLOR_TEX_LIGHTMAP = VertexFormat.builder()
            .add(VertexFormatElement.POSITION).add(VertexFormatElement.COLOR).add(VertexFormatElement.UV0)
            .add(VertexFormatElement.UV2).build();
    public static final VertexFormat NEW_ENTITY = VertexFormat.builder()
            .add(VertexFormatElement.POSITION).add(VertexFormatElement.COLOR).add(VertexFormatElement.UV0)
            .add(VertexFormatElement.UV1).add(VertexFormatElement.UV2).add(VertexFormatElement.NORMAL).build();

    private DefaultVertexFormat() {
    }
}
