/*
 * Shows a row action that opens the HUD editing screen from a glass pill labelled Edit HUD at the
 * row's right edge. extractControl recomputes the pill rectangle every frame and stores it in
 * fields. isOverPill reads those fields for the hover, cursor and click tests, so clicks are
 * hit-tested against the most recent frame's layout. A click on the pill replaces the current
 * screen with a HudEditScreen built from that screen and the option's HUD space.
 */
package main.walksy.lib.core.gui.widget.options.types;

import java.util.concurrent.atomic.AtomicLong;

import main.walksy.lib.api.config.option.Option;
import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.gui.style.Type;
import main.walksy.lib.core.gui.widget.ResetButton;
import main.walksy.lib.core.gui.widget.options.OptionRowWidget;
import main.walksy.lib.core.gui.widget.options.RowContext;
import main.walksy.lib.core.hud.HudEditScreen;
import main.walksy.lib.core.platform.WLClient;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.font.Fonts;
import main.walksy.lib.core.render.glass.api.GlassStyle;
import main.walksy.lib.core.utils.ColorUtils;
import main.walksy.lib.core.utils.MathUtils;

import net.minecraft.client.input.MouseButtonEvent;

/// Row for the HUD dock space — an "Edit HUD" pill that opens [HudEditScreen]. Drawn with the same glass
/// style as the reset button's knob.
public final class HudSpaceOptionWidget extends OptionRowWidget<Runnable> {

    /**
     * Shared counter, so each row's pill style gets its own fade key.
     */
    private static final AtomicLong FADE_KEYS = new AtomicLong(0x8D5ACEL);
    private static final String LABEL = "Edit HUD";
    private static final float PILL_H_PADDING = 8f, PILL_HEIGHT_RATIO = 0.8f, HOVER_SPEED = 14f;

    private final GlassStyle pillStyle = ResetButton.knobStyle(10).fadeKey(FADE_KEYS.incrementAndGet());

    /**
     * Pill rectangle from the last extractControl call; the width stays zero until the first
     * frame.
     */
    private float pillX0, pillY0, pillW, pillH;
    private float hoverAnim;

    public HudSpaceOptionWidget(Option<Runnable> option, RowContext ctx, int x, int y, int width, int height) {
        super(option, ctx, x, y, width, height);
    }

    @Override
    protected void extractControl(WLGraphics2D graphics, int mouseX, int mouseY, float dt, float alpha, boolean available) {
        float ts = Type.FOOTNOTE.size() * uiScale;
        // The pill is 80% of the label height, and its width is the label text width plus padding
        // on both sides; a 40 wide label at scale 1 gives a 56 wide pill.
        pillH = rowLabelHeight() * PILL_HEIGHT_RATIO;
        pillW = Fonts.SFPRO_DISPLAY.width(LABEL, ts) + PILL_H_PADDING * 2f * uiScale;
        // Right-aligned 8 scaled units in from the row's edge and centred vertically in the label
        // band.
        pillX0 = getX() + getWidth() - 8f * uiScale - pillW;
        pillY0 = getY() + (rowLabelHeight() - pillH) / 2f;

        boolean hovered = available && isOverPill(mouseX, mouseY) && !coveredByOverlay(mouseX, mouseY);
        // The cursor request tests only the pill hit and the overlay, passing availability
        // separately, whereas hovered also needs the row to be available.
        WLRenderSystem.cursors().requestControl(isOverPill(mouseX, mouseY) && !coveredByOverlay(mouseX, mouseY), available);
        hoverAnim = MathUtils.approach(hoverAnim, hovered ? 1f : 0f, HOVER_SPEED, dt);

        graphics.glass().dimensions(pillX0, pillY0, pillW, pillH)
                .cornerRadius(pillH / 2f).style(pillStyle.scaled(uiScale).opacity(alpha)).hover(hoverAnim).extract();
        float capTop = pillY0 + pillH / 2f + ts * 0.59043f * 0.5f;
        Fonts.SFPRO_DISPLAY.extract(graphics, LABEL, pillX0 + (pillW - Fonts.SFPRO_DISPLAY.width(LABEL, ts)) / 2f,
                Fonts.SFPRO_DISPLAY.topForBaseline(capTop, ts), ts, ColorUtils.withAlpha(Theme.get().label(), alpha));
    }

    private boolean isOverPill(double mouseX, double mouseY) {
        // pillW > 0 rejects every hit before the first frame has laid the pill out; the left and
        // top edges are inclusive, the right and bottom edges exclusive.
        return pillW > 0f && mouseX >= pillX0 && mouseX < pillX0 + pillW && mouseY >= pillY0 && mouseY < pillY0 + pillH;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only button 1 on an interactive row that hits the pill gets past this check; such a
        // click is then consumed.
        if (event.button() != 1 || !isInteractive() || !isOverPill(event.x(), event.y())) return false;
        WLClient.setScreen(new HudEditScreen(WLClient.screen(), option.getHudSpace()));
        return true;
    }
}
