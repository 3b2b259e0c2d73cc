/*
 * Holds one glyph's code, pixel buffer, size and offsets.
 */
package main.walksy.lib.core.render.font.msdf;

import java.nio.ByteBuffer;

record GlyphBitmap(int code, ByteBuffer pixels, int w, int h, int xoff, int yoff) {
}
