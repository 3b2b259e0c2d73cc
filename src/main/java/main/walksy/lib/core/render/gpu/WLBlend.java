package main.walksy.lib.core.render.gpu;

/** How a pipeline writes its target: no blending, straight alpha, or premultiplied alpha. */
public enum WLBlend {
    OPAQUE,
    TRANSLUCENT,
    PREMULTIPLIED
}
