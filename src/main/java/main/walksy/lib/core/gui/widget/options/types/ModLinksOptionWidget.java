package main.walksy.lib.core.gui.widget.options.types;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import main.walksy.lib.api.config.option.Option;
import main.walksy.lib.api.config.value.ModLinks;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.gui.WalksyLibPanelScreen;
import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.gui.style.Type;
import main.walksy.lib.core.gui.widget.WLButton;
import main.walksy.lib.core.gui.widget.options.OptionRowWidget;
import main.walksy.lib.core.gui.widget.options.RowContext;
import main.walksy.lib.core.mods.Mod;
import main.walksy.lib.core.render.DevicePixels;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.font.Fonts;
import main.walksy.lib.core.utils.ColorUtils;

import net.minecraft.client.input.MouseButtonEvent;

/**
 * The Teams category header: one pill per mod using teams, laid out left to
 * right on a single line. Each pill is a real {@link WLButton} (square icon +
 * name) that opens that mod's Teams page. Pills that don't fit are left out.
 */
public class ModLinksOptionWidget extends OptionRowWidget<ModLinks> {
    /**
     * Each Link takes the next value as its button's fade key.
     */
    private static final AtomicLong FADE_KEYS = new AtomicLong(5_049_631L);
    private static final float PILL_GAP = 6f;
    private static final float PILL_HEIGHT = 20f;
    private static final float ICON_SIZE = 12f;
    private static final float PILL_INSET = 7f;
    private static final float PILL_ICON_GAP = 5f;
    private static final float PILL_CORNER_RATIO = 0.35f;
    private static final float BOTTOM_PADDING = 4f;
    private static final String EMPTY_TEXT = "No mods are using teams yet";
    private static final float EMPTY_TEXT_SIZE = Type.FOOTNOTE.size();

    /**
     * Filled only in the constructor; rendering never adds or removes links.
     */
    private final List<Link> links = new ArrayList<>();

    public ModLinksOptionWidget(Option<ModLinks> option, RowContext ctx, int x, int y, int width, int rowHeight) {
        super(option, ctx, x, y, width, rowHeight);

        // Pill order follows the map's iteration order. The option values are not used here.
        for (Map.Entry<Mod, Option<?>> entry : WalksyLib.getInstance().getGlobalTeams().usingMods().entrySet()) {
            links.add(new Link(entry.getKey()));
        }
        // Height is fixed whatever the number of mods, including none, because extra pills are
        // dropped rather than wrapped.
        recomputeHeight();
    }

    /** Label-line height. */
    private float headerHeight() { return 22f * uiScale; }

    private float pillHeight() { return PILL_HEIGHT * uiScale; }

    /** The pills sit in a single fixed band below the label line. */
    private void recomputeHeight() {
        // Example: uiScale 1 gives 22 + 20 + 4 = 46; uiScale 1.5 gives 69.
        setHeight(Math.round(headerHeight() + pillHeight() + BOTTOM_PADDING * uiScale));
    }

    @Override
    protected void extractControl(WLGraphics2D graphics, int mouseX, int mouseY, float dt, float alpha, boolean available) {
        // The pill band starts right under the label line.
        float y = getY() + headerHeight();
        float h = pillHeight();

        // With no mods, a footnote fills the pill band and nothing else is drawn or hover-tracked.
        if (links.isEmpty()) {
            float textSize = EMPTY_TEXT_SIZE * uiScale;
            float capHeight = textSize * 0.59043f;
            // Centres the cap height on the band's midline.
            float baseline = y + h / 2f + capHeight * 0.5f;
            Fonts.SFPRO_DISPLAY.extract(
                    graphics,
                    EMPTY_TEXT,
                    getX() + 8f * uiScale,
                    Fonts.SFPRO_DISPLAY.topForBaseline(baseline, textSize),
                    textSize,
                    ColorUtils.withAlpha(Theme.get().tertiaryLabel(), alpha));
            return;
        }

        // Hover ownership: if a modal covers the control band (or the control is
        // disabled), the pills neither track the cursor nor show hover — force the
        // id off-screen so their WLButton hover reads false.
        boolean hoverEnabled = available && !coveredByOverlay(mouseX, mouseY);
        float x = getX() + 8f * uiScale;
        float gap = PILL_GAP * uiScale;
        // The rightmost pill edge allowed, keeping the row's 8-unit gutter.
        float right = getX() + getWidth() - 8f * uiScale;

        for (Link link : links) {
            float w = link.width(uiScale);
            // Overflow truncation: pills that don't fit are skipped rather than
            // rendered half off the panel edge. The first pill lands either way so
            // a very long name can't empty the whole row.
            if (x + w > right && x > getX() + 8f * uiScale) break;
            link.extract(graphics, x, y, w, h, mouseX, mouseY, dt, alpha, available, hoverEnabled);
            // The gap is added after every pill, including the last drawn one.
            x += w + gap;
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only mouse button 1 is handled.
        if (event.button() != 1 || !isInteractive()) return false;
        // Only the pill under the cursor gets the click.
        for (Link link : links) {
            if (link.button.isMouseOver(event.x(), event.y())) {
                // The first pill whose bounds contain the cursor gets the click, and its own
                // result is returned.
                return link.button.mouseClicked(event, doubleClick);
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Route the release to every armed pill.
        boolean handled = false;
        // Iterates a copy, so the loop is unaffected if links changes during a release.
        for (Link link : List.copyOf(links)) {
            // Every armed button gets the release even if the cursor has left it, so a press never
            // stays armed.
            if (link.button.isArmed()) {
                link.button.mouseReleased(event);
                handled = true;
            }
        }
        return handled;
    }

    /** One mod: the real push-button (icon + name), opening that mod's Teams page. */
    private final class Link {
        private final Mod mod;
        private final String name;
        private final WLButton button;

        Link(Mod mod) {
            this.mod = mod;
            this.name = mod.getDisplayName();
            // The bounds here are overwritten by extract each frame before drawing. The label is
            // empty because the content is drawn in stretchContent.
            this.button = new WLButton(0, 0, 1, 1, "", b -> WalksyLibPanelScreen.openModTeams(this.mod));
            // Each pill gets its own fade key from the shared counter.
            this.button.style().layer(11).fadeKey(FADE_KEYS.incrementAndGet());
        }

        float width(float uiScale) {
            // Must match the text size in extract, which uses the same h, or the pill width won't
            // fit the drawn name.
            float textSize = Math.min(LABEL_SIZE * uiScale, pillHeight() * 0.55f);
            return PILL_INSET * uiScale * 2f + ICON_SIZE * uiScale + PILL_ICON_GAP * uiScale
                    + Fonts.SFPRO_DISPLAY.width(name, textSize);
        }

        void extract(WLGraphics2D graphics, float x, float y, float w, float h, int mouseX, int mouseY, float dt, float alpha, boolean available, boolean hoverEnabled) {
            // Reposition the real widget into this cell each frame, then draw it
            // through the normal hover/press/animate path — the icon+name row is
            // the pressed content via stretchContent.
            button.setX(Math.round(x));
            // Button bounds are ints. The icon and text below take the rounded position so they
            // stay aligned with the button.
            button.setY(Math.round(y));
            button.setWidth(Math.round(w));
            button.setHeight(Math.round(h));
            button.setCornerRadius(h * PILL_CORNER_RATIO);
            // A disabled band makes every pill inactive.
            button.active = available;
            button.setAlpha(alpha);

            // An occluded or disabled band shows no hover: park the probe off-screen.
            int mx = hoverEnabled ? mouseX : -10000;
            int my = hoverEnabled ? mouseY : -10000;
            graphics.widget(button, mx, my, dt);

            float s = uiScale;
            float iconSize = ICON_SIZE * s;
            // Offsets use the rounded button position, not the float x.
            float iconX = button.getX() + PILL_INSET * s;
            float iconY = button.getY() + (h - iconSize) / 2f;

            float textSize = Math.min(LABEL_SIZE * s, h * 0.55f);
            float textX = iconX + iconSize + PILL_ICON_GAP * s;
            // The baseline sits half of 0.7 × textSize below the middle. Example: textSize 11
            // gives 3.85.
            float baseline = button.getY() + h / 2f + textSize * 0.7f * 0.5f;

            button.stretchContent(() -> {
                // With no icon the name keeps its position, leaving the icon slot empty.
                if (mod.getModIcon() != null) graphics.blitRounded(
                        mod.getModIcon(),
                        DevicePixels.snapX(iconX, graphics.pose()),
                        DevicePixels.snapY(iconY, graphics.pose()),
                        0f, 0f, iconSize, iconSize,
                        12, 12, 12, 12,
                        ColorUtils.withAlpha(-1, alpha),
                        3f * s);

                Fonts.SFPRO_DISPLAY.extract(
                        graphics,
                        name,
                        textX,
                        Fonts.SFPRO_DISPLAY.topForBaseline(baseline, textSize),
                        textSize,
                        ColorUtils.withAlpha(available ? Theme.get().label() : Theme.get().tertiaryLabel(), alpha));
            });
        }
    }
}
