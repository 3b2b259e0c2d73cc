package main.walksy.lib.core.render.font.msdf;

import main.walksy.lib.core.render.element.WLRect;

import org.jetbrains.annotations.Nullable;

/** Queued glyphs batch per font + scissor. */
record GroupKey(MsdfFont font, @Nullable WLRect scissor) {
}
