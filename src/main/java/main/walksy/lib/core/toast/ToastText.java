package main.walksy.lib.core.toast;

import java.util.ArrayList;
import java.util.List;

import main.walksy.lib.core.render.font.msdf.MsdfFont;

/** A toast's message lines: wrapped to the card, the last allowed line cut with an ellipsis. */
final class ToastText {

    private ToastText() {
    }

    /**
     * maxLines must be at least 1 once the text wraps to more lines than that; with 0, subList(0,
     * -1) throws.
     */
    static List<String> wrap(MsdfFont font, String text, float size, float width, int maxLines) {
        List<String> lines = font.wrap(text, size, width);
        if (lines.size() <= maxLines) {
            return lines;
        }
        List<String> shown = new ArrayList<>(lines.subList(0, maxLines - 1));
        shown.add(font.truncate(String.join(" ", lines.subList(maxLines - 1, lines.size())), size, width));
        return shown;
    }
}
