/*
 * Collects vertices into a growable byte buffer in native byte order. Calling vertex starts a new
 * vertex with defaults (uv 0, opaque white) and writes out the previous pending one, so uv and
 * color calls that follow it modify the vertex still pending. finish writes the last pending
 * vertex and returns the count since the last format or reset. format pads the buffer to a
 * multiple of four vertices of the new stride, so each run of quads begins at a stride-aligned
 * offset. contents exposes the bytes written so far.
 */
package main.walksy.lib.core.render.element;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import main.walksy.lib.core.render.gpu.WLVertexFormat;

public final class ByteVertexSink implements WLVertexSink {
    private static final int VERTICES_PER_QUAD = 4;

    /**
     * Starts at 64 KiB; ensure reallocates when a write would not fit.
     */
    private ByteBuffer buffer = ByteBuffer.allocate(64 * 1024).order(ByteOrder.nativeOrder());
    private WLVertexFormat format = WLVertexFormat.POSITION_COLOR;
    private boolean pending;
    private float x;
    private float y;
    private float u;
    private float v;
    private int color;
    /**
     * Vertices actually written since the last format or reset; a pending vertex is not counted
     * until it is written.
     */
    private int vertices;

    public void reset() {
        buffer.clear();
        pending = false;
        vertices = 0;
    }

    public void format(WLVertexFormat format) {
        // Writes any pending vertex in the old layout before the layout changes.
        finish();
        this.format = format;
        vertices = 0;
        // Example: at position 100 with a 24-byte vertex, the quad stride is 96, the remainder is
        // 4, and 92 zero bytes move the position to 192.
        alignTo(format.bytesPerVertex() * VERTICES_PER_QUAD);
    }

    public int position() {
        return buffer.position();
    }

    public ByteBuffer contents() {
        // A duplicate shares the bytes but always starts in big-endian order, so the order is set
        // again. flip then limits the view to the written bytes without moving the sink's own
        // position.
        ByteBuffer view = buffer.duplicate().order(ByteOrder.nativeOrder());
        view.flip();
        return view;
    }

    @Override
    public WLVertexSink vertex(float x, float y) {
        // The previous vertex is only complete once the next one starts, so it is written before
        // its fields are overwritten.
        if (pending) write();
        this.x = x;
        this.y = y;
        this.u = 0.0f;
        this.v = 0.0f;
        this.color = 0xFFFF_FFFF;
        pending = true;
        return this;
    }

    @Override
    public WLVertexSink uv(float u, float v) {
        this.u = u;
        this.v = v;
        return this;
    }

    @Override
    public WLVertexSink color(int argb) {
        this.color = argb;
        return this;
    }

    public int finish() {
        if (pending) {
            write();
            pending = false;
        }
        return vertices;
    }

    private void write() {
        ensure(format.bytesPerVertex());
        buffer.putFloat(x).putFloat(y).putFloat(0.0f);
        if (format.hasUv()) buffer.putFloat(u).putFloat(v);
        if (format.hasColor()) {
            // The ARGB int is stored as R, G, B, A bytes; for example, 0x80FF0000 becomes FF 00 00
            // 80.
            buffer.put((byte) ((color >> 16) & 255))
                    .put((byte) ((color >> 8) & 255))
                    .put((byte) (color & 255))
                    .put((byte) ((color >>> 24) & 255));
        }
        vertices++;
    }

    private void alignTo(int stride) {
        int remainder = buffer.position() % stride;
        if (remainder == 0) return;
        int padding = stride - remainder;
        ensure(padding);
        for (int i = 0; i < padding; i++) buffer.put((byte) 0);
    }

    private void ensure(int bytes) {
        if (buffer.remaining() >= bytes) return;
        // The new size is the larger of double the capacity and the exact need. flip and put copy
        // the written bytes, leaving the new buffer positioned at their end.
        ByteBuffer bigger = ByteBuffer.allocate(Math.max(buffer.capacity() * 2, buffer.position() + bytes)).order(ByteOrder.nativeOrder());
        buffer.flip();
        bigger.put(buffer);
        buffer = bigger;
    }
}
