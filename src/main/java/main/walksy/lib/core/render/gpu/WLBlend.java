package main.walksy.lib.core.render.gpu;

/** How a pipeline writes its target: no blending, straight alpha, premultiplied alpha, or inverting the backdrop. */
public enum WLBlend {
    OPAQUE,
    TRANSLUCENT,
    PREMULTIPLIED,
    INVERT
}
