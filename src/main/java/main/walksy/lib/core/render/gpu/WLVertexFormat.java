package main.walksy.lib.core.render.gpu;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

/**
 * The vertex layouts WalksyLib draws with: a float vec3 position, then an optional float vec2 uv, then an optional
 * RGBA byte colour (12, 16 or 24 bytes), as {@code ByteVertexSink} writes them.
 */
public enum WLVertexFormat {
    POSITION(DefaultVertexFormat.POSITION),
    POSITION_COLOR(DefaultVertexFormat.POSITION_COLOR),
    POSITION_TEX_COLOR(DefaultVertexFormat.POSITION_TEX_COLOR);

    final VertexFormat host;

    WLVertexFormat(VertexFormat host) {
        this.host = host;
    }

    public int bytesPerVertex() {
        return this.host.getVertexSize();
    }

    public boolean hasUv() {
        return this.host.contains(VertexFormatElement.UV0);
    }

    public boolean hasColor() {
        return this.host.contains(VertexFormatElement.COLOR);
    }
}
