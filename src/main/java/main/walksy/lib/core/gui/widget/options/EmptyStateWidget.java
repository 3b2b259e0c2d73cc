/*
 * Draws a centred title and an optional single detail line below it, both faded by the widget's
 * alpha. preferredHeight returns a height that fits both rows with equal top and bottom insets,
 * scaled by the current UI scale.
 */
package main.walksy.lib.core.gui.widget.options;

import main.walksy.lib.core.gui.WLScreen;
import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.gui.style.Type;
import main.walksy.lib.core.gui.widget.WLWidget;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.font.Fonts;
import main.walksy.lib.core.utils.ColorUtils;

public class EmptyStateWidget extends WLWidget {
   /**
    * Unscaled base sizes read once from the type scale; each use multiplies them by a UI scale.
    */
   private static final float TITLE_SIZE;
   private static final float BODY_SIZE;
   private static final float LINE_GAP = 6.0F;
   private static final float TOP_INSET = 28.0F;
   private final String title;
   private final String detail;
   private final float uiScale = WLScreen.uiScaleFactor();

   public EmptyStateWidget(String title, String detail, int x, int y, int width, int height) {
      super(x, y, width, height);
      this.title = title;
      this.detail = detail;
   }

   /**
    * Sums inset, title, gap, body and inset, then scales and rounds. With hypothetical sizes of 17
    * and 15 at scale 1 this gives 28 + 17 + 6 + 15 + 28 = 94.
    */
   public static int preferredHeight() {
      float scale = WLScreen.uiScaleFactor();
      return Math.round((28.0F + TITLE_SIZE + 6.0F + BODY_SIZE + 28.0F) * scale);
   }

   @Override
   protected void extract(WLGraphics2D graphics, int mouseX, int mouseY, float delta) {
      float alpha = Math.max(0.0F, Math.min(1.0F, this.getAlpha()));
      if (!(alpha <= 0.001F)) {
         float titleSize = TITLE_SIZE * this.uiScale;
         float bodySize = BODY_SIZE * this.uiScale;
         float cx = (float)this.getX() + (float)this.getWidth() / 2.0F;
         float top = (float)this.getY() + 28.0F * this.uiScale;
         float titleWidth = Fonts.SFPRO_DISPLAY_BOLD.width(this.title, titleSize);
         Fonts.SFPRO_DISPLAY_BOLD.extract(graphics, this.title, cx - titleWidth / 2.0F, top, titleSize, ColorUtils.withAlpha(Theme.get().label(), alpha));
         // The detail line is skipped when null or empty, and otherwise truncated to the widget
         // width before being centred.
         if (this.detail != null && !this.detail.isEmpty()) {
            float detailTop = top + titleSize + 6.0F * this.uiScale;
            String detailText = Fonts.SFPRO_DISPLAY.truncate(this.detail, bodySize, (float)this.getWidth());
            float detailWidth = Fonts.SFPRO_DISPLAY.width(detailText, bodySize);
            Fonts.SFPRO_DISPLAY.extract(graphics, detailText, cx - detailWidth / 2.0F, detailTop, bodySize, ColorUtils.withAlpha(Theme.get().secondaryLabel(), alpha));
         }
      }
   }

   static {
      TITLE_SIZE = Type.HEADLINE.size();
      BODY_SIZE = Type.SUBHEADLINE.size();
   }
}
