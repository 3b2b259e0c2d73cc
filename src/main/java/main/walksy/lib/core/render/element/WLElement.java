package main.walksy.lib.core.render.element;

import main.walksy.lib.core.render.gpu.WLTexture;

import org.jetbrains.annotations.Nullable;

/**
 * A drawable element: declares its kind, texture, scissor and bounds and emits its
 * vertices into a sink.
 */
public interface WLElement {
    /** The kind, which determines the vertex format. */
    WLElementKind kind();

    /** The texture, or {@code null} if the element has none. */
    @Nullable default WLTexture texture() {
        // Untextured elements keep this default; textured implementations override it.
        return null;
    }

    /** The scissor to apply, or {@code null} for none. */
    @Nullable WLRect scissorArea();

    /** The posed bounds of the element, or {@code null}. */
    @Nullable WLRect bounds();

    /** Emits this element's vertices into the sink. */
    void emit(WLVertexSink sink);
}
