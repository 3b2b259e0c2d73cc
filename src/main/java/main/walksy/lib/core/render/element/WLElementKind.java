package main.walksy.lib.core.render.element;

import main.walksy.lib.core.render.gpu.WLVertexFormat;

/**
 * The element kinds, each mapping to one vertex format.
 */
public enum WLElementKind {
    FLAT(WLVertexFormat.POSITION_COLOR),
    /**
     * INVERT shares the flat position-color format.
     */
    INVERT(WLVertexFormat.POSITION_COLOR),
    TEXTURED(WLVertexFormat.POSITION_TEX_COLOR),
    PREMULTIPLIED(WLVertexFormat.POSITION_TEX_COLOR),
    GRAYSCALE(WLVertexFormat.POSITION_TEX_COLOR),
    ROUNDED_TEXTURED(WLVertexFormat.POSITION_TEX_COLOR),
    CORNER(WLVertexFormat.POSITION_TEX_COLOR),
    CHECKER(WLVertexFormat.POSITION_TEX_COLOR);

    private final WLVertexFormat format;

    WLElementKind(final WLVertexFormat format) {
        this.format = format;
    }

    /** The vertex format used by this element kind. */
    public WLVertexFormat format() {
        return this.format;
    }

    /** Whether elements of this kind sample a texture. */
    public boolean textured() {
        // CORNER and CHECKER use the textured format but report false here; CORNER's UV carries
        // corner offsets.
        return this == TEXTURED || this == PREMULTIPLIED || this == GRAYSCALE || this == ROUNDED_TEXTURED;
    }
}
