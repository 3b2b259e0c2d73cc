/*
 * Draws one card row for a mod update and rereads the update's state on every frame, so its text,
 * button label and button enablement change without the row being rebuilt. Each draw call paints
 * the glass card, a centered icon, the title line and a truncated status line. It then places the
 * button at the right edge and draws it. The button's press calls installLatest on the update. The
 * widget forwards clicks on the button to it and forwards every release.
 */
package main.walksy.lib.core.gui.widget.options;

import main.walksy.lib.core.gui.WLScreen;
import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.gui.style.Type;
import main.walksy.lib.core.gui.widget.WLButton;
import main.walksy.lib.core.gui.widget.WLWidget;
import main.walksy.lib.core.mods.remote.ModUpdate;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.font.Fonts;
import main.walksy.lib.core.render.glass.api.GlassStyle;
import main.walksy.lib.core.render.texture.Icons;
import main.walksy.lib.core.utils.ColorUtils;

import net.minecraft.client.input.MouseButtonEvent;

/**
 * A glass row announcing a newer version of a mod: an update mark, what is new, and the
 * button that installs it.
 *
 * The row follows the install state without being rebuilt: update found, downloading,
 * then done or failed.
 */
public final class ModUpdateBanner extends WLWidget {
    /**
     * These sizes are in unscaled units, and every use multiplies them by uiScale.
     */
    private static final float PAD_X = 12.0F;
    private static final float PAD_Y = 10.0F;
    private static final float RADIUS = 8.0F;

    private static final float ICON_SIZE = 15.0F;
    private static final float ICON_GAP = 9.0F;
    private static final float LINE_GAP = 3.0F;

    private static final float BUTTON_W = 104.0F;
    private static final float BUTTON_H = 24.0F;
    private static final float BUTTON_GAP = 12.0F;

    private static final float TITLE_SIZE = Type.SUBHEADLINE.size();
    private static final float STATUS_SIZE = Type.CAPTION1.size();
    private static final float STATUS_ALPHA = 0.85F;

    // Index of green in the theme's system palette.
    private static final int GREEN_INDEX = 3;
    // How far the green is blended toward black.
    private static final float GREEN_DARKEN = 0.22F;

    private final ModUpdate update;
    /**
     * Read once in the constructor, so a later change of scale is not picked up by this instance.
     */
    private final float uiScale;
    private final WLButton button;

    public ModUpdateBanner(ModUpdate update, int x, int y, int width) {
        super(x, y, width, 1);
        this.update = update;
        this.uiScale = WLScreen.uiScaleFactor();
        // The placeholder bounds are replaced by layOutButton on each frame, before the button is
        // drawn.
        this.button = new WLButton(0, 0, 1, 1, "Update", btn -> update.installLatest());
        this.button.setTextColor(Theme.get().onAccent());
        // The height of 1 passed to super is only temporary and is replaced here by the rounded
        // preferred height.
        setHeight(Math.round(preferredHeight(uiScale)));
    }

    /**
     * The height is two paddings, the title line, the line gap and the status line, all scaled. At
     * uiScale 2 the fixed part is (20 + 3) * 2 = 46, plus twice the two type sizes.
     */
    public static float preferredHeight(float uiScale) {
        return (PAD_Y * 2.0F + TITLE_SIZE + LINE_GAP + STATUS_SIZE) * uiScale;
    }

    @Override
    protected void extract(WLGraphics2D g2d, int mouseX, int mouseY, float partialTicks) {
        // Nothing to draw once the row has faded out.
        float alpha = Math.max(0.0F, Math.min(1.0F, getAlpha()));
        // Alpha is first clamped to 0..1, so an out-of-range widget alpha cannot give negative or
        // overbright colors.
        if (alpha <= 0.001F) return;

        float px = PAD_X * uiScale;
        float py = PAD_Y * uiScale;

        g2d.glass().dimensions(getX(), getY(), getWidth(), getHeight())
                .cornerRadius(RADIUS * uiScale)
                .style(cardStyle().opacity(alpha).scaled(uiScale))
                .extract();

        int accent = green();

        float iconSize = ICON_SIZE * uiScale;
        // The icon is centered vertically in the row, with its top at half the leftover height.
        Icons.UPDATE.extract(g2d, getX() + px,
                getY() + (getHeight() - iconSize) / 2.0F, iconSize,
                ColorUtils.withAlpha(accent, alpha));

        float textX = getX() + px + iconSize + ICON_GAP * uiScale;
        float titleSize = TITLE_SIZE * uiScale;
        float statusSize = STATUS_SIZE * uiScale;

        float lineTop = getY() + py;
        // The baseline sits one title size below lineTop, and topForBaseline turns it into the top
        // coordinate the font expects.
        Fonts.SFPRO_DISPLAY_MEDIUM.extract(g2d, title(), textX,
                Fonts.SFPRO_DISPLAY_MEDIUM.topForBaseline(lineTop + titleSize, titleSize), titleSize,
                ColorUtils.withAlpha(Theme.get().label(), alpha));

        lineTop += titleSize + LINE_GAP * uiScale;
        // The status line stops short of the update button.
        float textRight = buttonX() - BUTTON_GAP * uiScale;
        // For example, a row at x 0 with width 400 at scale 1 has buttonX 284 and textRight 272.
        // The clamp to at least 1 keeps truncate from getting a zero or negative width when the
        // row is very narrow.
        float statusMax = Math.max(1.0F, textRight - textX);
        Fonts.SFPRO_DISPLAY.extract(g2d, status(statusSize, statusMax), textX,
                Fonts.SFPRO_DISPLAY.topForBaseline(lineTop + statusSize, statusSize), statusSize,
                ColorUtils.withAlpha(Theme.get().secondaryLabel(), alpha * STATUS_ALPHA));

        // The layout runs before drawing, so the button uses this frame's position, alpha and
        // install state.
        layOutButton(accent, alpha);
        g2d.widget(button, mouseX, mouseY, partialTicks);
    }

    private void layOutButton(int accent, float alpha) {
        float buttonH = BUTTON_H * uiScale;
        button.setX(Math.round(buttonX()));
        button.setY(Math.round(getY() + (getHeight() - buttonH) / 2.0F));
        button.setWidth(Math.round(BUTTON_W * uiScale));
        button.setHeight(Math.round(buttonH));
        button.setCornerRadius(buttonH / 2.0F);
        button.setAlpha(alpha);
        button.setLabel(buttonLabel());

        // Active only when the update is not blocked and no install has started, or the last one failed.
        button.active = update.blockedReason() == null
                && (update.installState() == ModUpdate.Install.NONE || update.installState() == ModUpdate.Install.FAILED);
        // The mask drops the alpha byte, so only the accent's RGB goes to the tint.
        button.style().tint(accent & 0x00FFFFFF, 1.25F);
    }

    private float buttonX() {
        return getX() + getWidth() - PAD_X * uiScale - BUTTON_W * uiScale;
    }

    /**
     * Each Install constant maps to a label, and DONE shows "Restart" while the button stays
     * inactive.
     */
    private String buttonLabel() {
        return switch (update.installState()) {
            case NONE -> "Update";
            case DOWNLOADING -> "Downloading";
            case DONE -> "Restart";
            case FAILED -> "Try Again";
        };
    }

    private String title() {
        return update.displayName() + " " + update.latestVersion() + " is available";
    }

    private String status(float size, float maxWidth) {
        return Fonts.SFPRO_DISPLAY.truncate(statusText(), size, maxWidth);
    }

    private String statusText() {
        return switch (update.installState()) {
            case DOWNLOADING -> "Downloading from Modrinth...";
            // When the install is done, the status line shows the update's install note as given.
            case DONE -> update.installNote();
            case FAILED -> "That did not work: " + update.installError();
            case NONE -> {
                String blocked = update.blockedReason();
                if (blocked != null) {
                    yield blocked;
                }
                // The changelog is appended after the current version only when it is not empty.
                yield update.changelog().isEmpty()
                        ? "You are running " + update.currentVersion() + "."
                        : "You are running " + update.currentVersion() + ". " + update.changelog();
            }
        };
    }

    /**
     * This takes palette entry 3 and blends it 22% toward opaque black. A palette with three or
     * fewer entries falls back to the label color.
     */
    public static int green() {
        int[] palette = Theme.get().systemPalette();
        if (palette.length > GREEN_INDEX) {
            return ColorUtils.lerpColor(palette[GREEN_INDEX], 0xFF000000, GREEN_DARKEN);
        }
        return Theme.get().label();
    }

    /**
     * Each call builds a new style. Blur, refraction, fresnel, glare, edge darkening, rim light
     * and shadow are all zeroed, which leaves only the surface tint at 0.78 and a bright edge at
     * 0.45.
     */
    private static GlassStyle cardStyle() {
        return new GlassStyle()
                .layer(10)
                .tint(Theme.get().cardSurface(), 0.78F)
                .blurRadius(0)
                .refractionReach(0.0F)
                .refractionThickness(0.0F)
                .refractionFactor(1.0F)
                .refractionDispersion(0.0F)
                .fresnelRange(0.0F)
                .fresnelHardness(0.0F)
                .fresnelFactor(0.0F)
                .glareRange(0.0F)
                .glareHardness(0.0F)
                .edgeDarken(0.0F)
                .brightEdge(0.45F)
                .rimLight(Theme.get().rimLightColor(), 0.0F)
                .shadow(0.0F, 0.0F, 0.0F, 0.0F)
                .shadowColor(Theme.get().shadowColor(), 0.0F);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // Only forwarded when the click lands on the button.
        return button.isMouseOver(click.x(), click.y()) && button.mouseClicked(click, doubled);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // The release is forwarded no matter where the pointer is, so the button always sees the
        // end of a press.
        return button.mouseReleased(click);
    }
}
