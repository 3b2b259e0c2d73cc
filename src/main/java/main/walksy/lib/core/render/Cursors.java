/*
 * Holds the cursor shape requested during one frame and passes it to the graphics context's
 * extractor. Callers reset it with beginFrame, let controls request shapes where the last non-null
 * request wins, then call apply; reset also selects the arrow on the game window directly.
 */
package main.walksy.lib.core.render;

import com.mojang.blaze3d.platform.cursor.CursorType;
import com.mojang.blaze3d.platform.cursor.CursorTypes;

import net.minecraft.client.Minecraft;

public final class Cursors {
    public enum Cursor {
        DEFAULT(CursorTypes.ARROW),
        POINTER(CursorTypes.POINTING_HAND),
        TEXT(CursorTypes.IBEAM),
        RESIZE_NS(CursorTypes.RESIZE_NS),
        MOVE(CursorTypes.RESIZE_ALL),
        NOT_ALLOWED(CursorTypes.NOT_ALLOWED);

        private final CursorType type;

        Cursor(CursorType type) {
            this.type = type;
        }
    }

    private Cursor requested = Cursor.DEFAULT;

    public void beginFrame() {
        this.requested = Cursor.DEFAULT;
    }

    public void request(Cursor cursor) {
        if (cursor != null)
            this.requested = cursor;
    }

    public void requestIf(boolean when, Cursor cursor) {
        if (when)
            request(cursor);
    }

    /**
     * A hovered control asks for a pointer when usable and for not-allowed otherwise; when not
     * hovered, any earlier request stands.
     */
    public void requestControl(boolean hovered, boolean available) {
        if (hovered) {
            request(available ? Cursor.POINTER : Cursor.NOT_ALLOWED);
        }
    }

    public void apply(WLGraphics2D graphics) {
        graphics.context().extractor().requestCursor(this.requested.type);
    }

    public void reset() {
        this.requested = Cursor.DEFAULT;
        Minecraft.getInstance().getWindow().selectCursor(Cursor.DEFAULT.type);
    }
}
