// Host stand-in for Minecraft's net.minecraft.client.MouseHandler: not the real class; only what WalksyLib calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

/**
 * The mouse, in GUI-scaled coordinates: moves with a button held drag on the open screen, presses and
 * releases click on it (two presses of one button within 250 ms are a double click), the wheel scrolls it.
 * With no screen open, buttons drive the key mappings bound to them.
 */
public class MouseHandler {
    private static final long DOUBLE_CLICK_MS = 250L;

    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private int activeButton = -1;
    private int activeModifiers;
    private int lastClickButton = -1;
    private long lastClickTime;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double xpos() {
        return this.xpos;
    }

    public double ypos() {
        return this.ypos;
    }

    /** Moves the mouse to (x, y); with a button held the open screen gets a drag by the difference. */
    public void onMove(double x, double y) {
        double dx = x - this.xpos;
        double dy = y - this.ypos;
        this.xpos = x;
        this.ypos = y;
        Screen screen = this.minecraft.screen;
        // With no screen open the move is only recorded; Minecraft's handler turns the player
        // while the mouse is grabbed.
        if (screen != null && this.minecraft.getOverlay() == null) {
            screen.mouseMoved(x, y);
            if (this.activeButton != -1) {
                screen.mouseDragged(new MouseButtonEvent(x, y, new MouseButtonInfo(this.activeButton, this.activeModifiers)), dx, dy);
            }
        }
    }

    /** A button (1 left, 2 middle, 3 right) was pressed or released at the current position. */
    public void onButton(int button, boolean pressed, int modifiers) {
        MouseButtonEvent event = new MouseButtonEvent(this.xpos, this.ypos, new MouseButtonInfo(button, modifiers));
        Screen screen = this.minecraft.screen;
        if (pressed) {
            long now = System.currentTimeMillis();
            boolean doubleClick = button == this.lastClickButton && now - this.lastClickTime < DOUBLE_CLICK_MS;
            this.lastClickButton = button;
            this.lastClickTime = now;
            this.activeButton = button;
            this.activeModifiers = modifiers;
            if (screen != null) {
                if (this.minecraft.getOverlay() == null) {
                    screen.mouseClicked(event, doubleClick);
                }
                return;
            }
        } else {
            if (this.activeButton == button) {
                this.activeButton = -1;
            }
            if (screen != null) {
                if (this.minecraft.getOverlay() == null) {
                    screen.mouseReleased(event);
                }
                return;
            }
        }
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button);
        KeyMapping.set(key, pressed);
        if (pressed) {
            KeyMapping.click(key);
        }
    }

    /** Files were dropped onto the window ({@code failedCount} more could not be read). The stand-in's screens take none. */
    public void onDrop(List<Path> paths, int failedCount) {
    }

    /** The wheel turned; the open screen scrolls at the current position. */
    public void onScroll(double scrollX, double scrollY) {
        Screen screen = this.minecraft.screen;
        // With no screen open the wheel does nothing here, while in Minecraft it switches the
        // hotbar slot.
        if (screen != null && this.minecraft.getOverlay() == null) {
            screen.mouseScrolled(this.xpos, this.ypos, scrollX, scrollY);
        }
    }
}
