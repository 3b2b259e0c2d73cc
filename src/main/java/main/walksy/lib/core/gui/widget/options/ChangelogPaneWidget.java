/*
 * Lays out and draws a release timeline from the shared changelog service, or a centred status
 * message when no releases are loaded. The constructor reads the changelog state once. When
 * releases are present, layout() wraps each release's notes into positioned Line records, groups
 * them into Block records with precomputed offsets and heights, and sizes the widget to fit them.
 * Each frame, extract draws a header row with a link button, a rail of dots and one glass card per
 * block, easing a hover value for each card. Click handling hit-tests the link rectangle stored by
 * the last drawn frame, so the link only responds after a frame has been drawn.
 */
package main.walksy.lib.core.gui.widget.options;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.config.internal.ChangelogConfig;
import main.walksy.lib.core.gui.WLScreen;
import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.gui.style.Type;
import main.walksy.lib.core.gui.widget.ResetButton;
import main.walksy.lib.core.gui.widget.WLWidget;
import main.walksy.lib.core.mods.remote.Changelog;
import main.walksy.lib.core.platform.WLClient;
import main.walksy.lib.core.render.Cursors;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.font.Fonts;
import main.walksy.lib.core.render.font.msdf.MsdfFont;
import main.walksy.lib.core.render.glass.api.GlassStyle;
import main.walksy.lib.core.utils.ColorUtils;
import main.walksy.lib.core.utils.MathUtils;

import net.minecraft.client.input.MouseButtonEvent;

public final class ChangelogPaneWidget extends WLWidget {
   private static final float RAIL_X = 7.0F;
   private static final float RAIL_WIDTH = 1.5F;
   private static final float DOT_RADIUS = 4.5F;
   private static final float RING_RADIUS = 8.0F;
   private static final float CARD_LEFT = 24.0F;
   private static final float CARD_GAP = 12.0F;
   private static final float CARD_CORNER = 12.0F;
   private static final float PAD_X = 14.0F;
   private static final float PAD_Y = 12.0F;
   private static final float BULLET_INDENT = 11.0F;
   private static final float BULLET_RADIUS = 1.6F;
   private static final float HEADING_GAP = 5.0F;
   private static final float LINE_SPACING = 1.45F;
   private static final float PILL_PAD_X = 6.0F;
   private static final float PILL_GAP = 5.0F;
   private static final float PILL_HEIGHT = 1.55F;
   private static final float PILL_FILL_ALPHA = 0.18F;
   private static final float HERO_HEIGHT = 30.0F;
   private static final float HERO_GAP = 14.0F;
   private static final float STATE_HEIGHT = 120.0F;
   private static final float HOVER_SPEED = 14.0F;
   /**
    * Cap on notes laid out per release, matching the limit applied in layout; notes beyond it are
    * counted into the block's hidden total.
    */
   private static final int MAX_NOTES = 12;
   /**
    * Matches the cut-off in versions(): up to this many game versions are listed by name, and
    * longer lists collapse to a range.
    */
   private static final int MAX_VERSIONS_LISTED = 3;
   /**
    * Palette indexes equal to the values typeIndex returns for release, beta and alpha types.
    */
   private static final int RELEASE = 3;
   private static final int BETA = 1;
   private static final int ALPHA = 0;
   /**
    * Captured once at construction; every size and offset computed in layout is multiplied by it,
    * so the stored block geometry reflects the scale at that moment.
    */
   private final float uiScale = WLScreen.uiScaleFactor();
   /**
    * Shared by the cards and both link buttons; each draw call derives a scaled, faded copy from
    * it.
    */
   private final GlassStyle cardStyle = ResetButton.knobStyle(10);
   /**
    * Snapshot taken at construction. Both the choice between timeline and status view and the
    * status text depend on it, not on the service's current state.
    */
   private final Changelog.State state;
   private final String installed;
   /**
    * Empty whenever the state view is shown; mouseClicked uses this to decide whether the link
    * button means retry or open the full changelog.
    */
   private final List<ChangelogPaneWidget.Block> blocks = new ArrayList();
   /**
    * Hover progress per card, index-aligned with blocks and sized in layout; it stays empty when
    * there are no blocks.
    */
   private float[] hoverAnim = new float[0];
   /**
    * Bounds of whichever link button was drawn last, written during extract and read by
    * mouseClicked; setting linkX0 equal to linkX1 turns the button off.
    */
   private float linkX0;
   private float linkY0;
   private float linkX1;
   private float linkY1;
   /**
    * Eased hover value for the link button, shared by the header link and the Try Again button
    * because only one of them is ever drawn.
    */
   private float linkHover;

   /**
    * The height of 1 is a placeholder. Either layout replaces it with the summed card heights, or
    * the status height is used, e.g. 120 * 1.5 = 180 at a UI scale of 1.5.
    */
   public ChangelogPaneWidget(int x, int y, int width) {
      super(x, y, width, 1);
      this.state = WalksyLib.getInstance().getChangelog().state();
      this.installed = WalksyLib.getInstance().getChangelogPage().installedVersion();
      if (this.state == Changelog.State.LOADED && !WalksyLib.getInstance().getChangelog().releases().isEmpty()) {
         this.layout(WalksyLib.getInstance().getChangelog().releases());
      } else {
         this.setHeight(Math.round(120.0F * this.uiScale));
      }

   }

   private float scaled(float v) {
      return v * this.uiScale;
   }

   /**
    * Cards start right of the rail, whose centre sits at 7 scaled units, leaving room for the dots
    * and rings.
    */
   private float cardX() {
      return (float)this.getX() + this.scaled(24.0F);
   }

   /**
    * Clamped to at least 1 so a very narrow widget never gives a zero or negative card width to
    * the wrapping and glass calls.
    */
   private float cardW() {
      return Math.max(1.0F, (float)this.getWidth() - this.scaled(24.0F));
   }

   private float versionSize() {
      return Type.TITLE3.size() * this.uiScale;
   }

   private float metaSize() {
      return Type.CAPTION1.size() * this.uiScale;
   }

   private float bodySize() {
      return Type.SUBHEADLINE.size() * this.uiScale;
   }

   /**
    * Header band: version line (1.3x title size) plus game-versions line (1.6x caption size) plus
    * a 6-unit gap. extractCard places the version and game-version rows inside this band and
    * starts the body below it.
    */
   private float headerHeight() {
      return this.versionSize() * 1.3F + this.metaSize() * 1.6F + this.scaled(6.0F);
   }

   /**
    * Reserved below the body for the footer link text, which extractCard centres within it.
    */
   private float footerHeight() {
      return this.metaSize() * 2.2F;
   }

   private float lineHeight() {
      return this.bodySize() * 1.45F;
   }

   /**
    * Offsets start at 44 scaled units, the 30-unit header row plus its 14-unit gap. Each card is
    * 2*padY + header + body + footer tall, followed by a 12-unit gap. For example, two 100-unit
    * cards at scale 1 sit at offsets 44 and 156; the running offset ends at 268, and removing the
    * trailing gap gives a height of 256.
    */
   private void layout(List<Changelog.Release> releases) {
      // Usable text width is the card width minus horizontal padding on both sides.
      float textW = this.cardW() - this.scaled(14.0F) * 2.0F;
      float bodySize = this.bodySize();
      float offset = this.scaled(44.0F);

      for(int r = 0; r < releases.size(); ++r) {
         Changelog.Release release = (Changelog.Release)releases.get(r);
         List<ChangelogConfig.Note> notes = WalksyLib.getInstance().getChangelogPage().notes(release.changelog());
         List<ChangelogPaneWidget.Line> lines = new ArrayList();
         // Running body offset relative to the card's body top; it becomes each Line's offset and,
         // at the end, the body height.
         float y = 0.0F;
         int shown = Math.min(notes.size(), 12);

         for(int i = 0; i < shown; ++i) {
            ChangelogConfig.Note note = (ChangelogConfig.Note)notes.get(i);
            if (note.heading()) {
               // Every heading except one at the very start gets extra space above it, separating
               // it from the previous group.
               if (i > 0) {
                  y += this.scaled(5.0F);
               }

               // Headings wrap in the bold font at body size, and each wrapped segment becomes its
               // own HEADING line.
               Iterator parts = Fonts.SFPRO_DISPLAY_BOLD.wrap(note.text(), bodySize, textW).iterator();

               while(parts.hasNext()) {
                  String part = (String)parts.next();
                  lines.add(new ChangelogPaneWidget.Line(ChangelogPaneWidget.Kind.HEADING, part, y));
                  y += this.lineHeight();
               }
            } else {
               boolean bullet = note.bullet();

               // Bullets wrap to a width reduced by the indent so text placed after the dot still
               // fits. Only the first segment is BULLET, which gets the dot; later segments are
               // BULLET_CONTINUED and only indented.
               List<String> wrapped = Fonts.SFPRO_DISPLAY.wrap(note.text(), bodySize, bullet ? textW - this.scaled(11.0F) : textW);

               for(int w = 0; w < wrapped.size(); ++w) {
                  lines.add(new ChangelogPaneWidget.Line(bullet ? (w == 0 ? Kind.BULLET : Kind.BULLET_CONTINUED) : Kind.TEXT, (String)wrapped.get(w), y));
                  y += this.lineHeight();
               }
            }
         }

         // A release with no notes still gets one body line, so its card never has an empty body.
         if (notes.isEmpty()) {
            lines.add(new ChangelogPaneWidget.Line(Kind.TEXT, "No notes were written for this version.", y));
            y += this.lineHeight();
         }

         int typeIndex = typeIndex(release.type());
         float height = this.scaled(12.0F) * 2.0F + this.headerHeight() + y + this.footerHeight();
         // Installed is an exact string match against the installed version, latest marks only the
         // first release in the list, and hidden counts notes past the cap.
         this.blocks.add(new ChangelogPaneWidget.Block(release, WalksyLib.getInstance().getChangelogPage().typeName(release.type()), Theme.get().systemPalette()[typeIndex], release.versionNumber().equals(this.installed), r == 0, WalksyLib.getInstance().getChangelogPage().formatDate(release), versions(release.gameVersions()), lines, Math.max(0, notes.size() - shown), offset, height));
         offset += height + this.scaled(12.0F);
      }

      // Allocated only after every block exists so its length always equals blocks.size().
      this.hoverAnim = new float[this.blocks.size()];
      // The last card adds a trailing gap that nothing follows, so it is removed from the total
      // height.
      this.setHeight(Math.round(offset - this.scaled(12.0F)));
   }

   /**
    * Case-insensitive match using Locale.ROOT so lowercasing does not vary with the user's locale.
    * Any type other than beta or alpha maps to the release colour.
    */
   private static int typeIndex(String type) {
      int index;
      switch(type.toLowerCase(Locale.ROOT)) {
      case "beta":
         index = 1;
         break;
      case "alpha":
         index = 0;
         break;
      default:
         index = 3;
      }

      return index;
   }

   /**
    * Empty input gives "". Up to three versions are joined, e.g. "Minecraft 1.20, 1.21". Longer
    * lists show first and last with a count, e.g. four entries a, b, c, d give "Minecraft a - d (4
    * versions)".
    */
   private static String versions(List<String> versions) {
      if (versions.isEmpty()) {
         return "";
      } else if (versions.size() <= 3) {
         return "Minecraft " + String.join(", ", versions);
      } else {
         String first = (String)versions.get(0);
         return "Minecraft " + first + " - " + (String)versions.get(versions.size() - 1) + " (" + versions.size() + " versions)";
      }
   }

   @Override
   protected void extract(WLGraphics2D graphics, int mouseX, int mouseY, float delta) {
      // Alpha is clamped to 0..1, and drawing is skipped entirely when the widget is effectively
      // invisible.
      float alpha = Math.max(0.0F, Math.min(1.0F, this.getAlpha()));
      if (!(alpha <= 0.001F)) {
         if (this.blocks.isEmpty()) {
            this.extractState(graphics, mouseX, mouseY, alpha);
         } else {
            // Frame time in seconds drives every hover easing this frame.
            float dt = WLRenderSystem.frameDeltaSeconds();
            this.extractHero(graphics, mouseX, mouseY, dt, alpha);
            this.extractRail(graphics, alpha);

            for(int i = 0; i < this.blocks.size(); ++i) {
               ChangelogPaneWidget.Block block = (ChangelogPaneWidget.Block)this.blocks.get(i);
               float x = this.cardX();
               float y = (float)this.getY() + block.offset();
               float w = this.cardW();
               // Half-open bounds test, so a point on a shared edge belongs to only one card.
               boolean hovered = (float)mouseX >= x && (float)mouseX < x + w && (float)mouseY >= y && (float)mouseY < y + block.height();
               WLRenderSystem.cursors().requestIf(hovered, Cursors.Cursor.POINTER);
               // Eases toward 1 while hovered and toward 0 otherwise at speed 14, so the glass
               // highlight fades rather than snapping.
               this.hoverAnim[i] = MathUtils.approach(this.hoverAnim[i], hovered ? 1.0F : 0.0F, 14.0F, dt);
               // The fade key is offset by the card index, giving each card its own key.
               graphics.glass().dimensions(x, y, w, (float)block.height()).cornerRadius(this.scaled(12.0F)).style(this.cardStyle.scaled(this.uiScale).opacity(alpha).fadeKey(3299467526L + (long)i)).hover(this.hoverAnim[i]).extract();
               // Copied to an effectively final local so the lambda below can capture it; the loop
               // counter itself cannot be captured.
               int index = i;
               ResetButton.lift(false, () -> this.extractCard(graphics, block, x, y, w, alpha, this.hoverAnim[index]));
            }

         }
      }
   }

   /**
    * Draws the header row: a label, a status pill when the installed version appears among the
    * releases, and a right-aligned Full changelog button whose bounds are stored for mouseClicked.
    */
   private void extractHero(WLGraphics2D graphics, int mouseX, int mouseY, float dt, float alpha) {
      float y = (float)this.getY();
      float h = this.scaled(30.0F);
      float centerY = y + h / 2.0F;
      float size = Type.HEADLINE.size() * this.uiScale;
      // An empty installed version falls back to the library name as the label.
      String label = this.installed.isEmpty() ? "WalksyLib" : "Installed " + this.installed;
      float textX = (float)this.getX();
      drawText(graphics, Fonts.SFPRO_DISPLAY_BOLD, label, textX, centerY, size, ColorUtils.withAlpha(Theme.get().label(), alpha));
      ChangelogPaneWidget.Block latest = (ChangelogPaneWidget.Block)this.blocks.get(0);
      // The pill only appears when some listed release matches the installed version. It reads Up
      // to date when that release is the first block, otherwise it names the newest version.
      boolean listed = this.blocks.stream().anyMatch(ChangelogPaneWidget.Block::isInstalled);
      if (listed) {
         boolean current = latest.isInstalled();
         int color = Theme.get().systemPalette()[current ? 3 : 1];
         pill(graphics, current ? "Up to date" : "Update available: " + latest.release().versionNumber(), textX + Fonts.SFPRO_DISPLAY_BOLD.width(label, size) + this.scaled(10.0F), centerY, this.metaSize(), color, alpha);
      }

      String link = "Full changelog";
      float linkSize = this.metaSize();
      // Button width is the text width plus 8 scaled units on each side; its height is 2.2x the
      // caption size, and a radius of half the height makes it a capsule.
      float linkW = Fonts.SFPRO_DISPLAY_MEDIUM.width("Full changelog", linkSize) + this.scaled(16.0F);
      float linkH = linkSize * 2.2F;
      // Right-aligned to the widget edge and vertically centred on the header row.
      this.linkX1 = (float)this.getX() + (float)this.getWidth();
      this.linkX0 = this.linkX1 - linkW;
      this.linkY0 = centerY - linkH / 2.0F;
      this.linkY1 = centerY + linkH / 2.0F;
      boolean hovered = (float)mouseX >= this.linkX0 && (float)mouseX < this.linkX1 && (float)mouseY >= this.linkY0 && (float)mouseY < this.linkY1;
      WLRenderSystem.cursors().requestIf(hovered, Cursors.Cursor.POINTER);
      this.linkHover = MathUtils.approach(this.linkHover, hovered ? 1.0F : 0.0F, 14.0F, dt);
      // Shares its fade key with the Try Again button in extractState.
      graphics.glass().dimensions(this.linkX0, this.linkY0, linkW, linkH).cornerRadius(linkH / 2.0F).style(this.cardStyle.scaled(this.uiScale).opacity(alpha).fadeKey(3299467525L)).hover(this.linkHover).extract();
      ResetButton.lift(false, () -> drawText(graphics, Fonts.SFPRO_DISPLAY_MEDIUM, "Full changelog", this.linkX0 + (linkW - Fonts.SFPRO_DISPLAY_MEDIUM.width("Full changelog", linkSize)) / 2.0F, centerY, linkSize, ColorUtils.withAlpha(Theme.get().accent(), alpha)));
   }

   /**
    * Connects the first and last dots with a thin separator line, then draws one dot per block in
    * its type colour. The installed release gets a translucent accent ring behind an
    * accent-coloured dot. With a single block first equals last, so no line is drawn.
    */
   private void extractRail(WLGraphics2D graphics, float alpha) {
      float railX = (float)this.getX() + this.scaled(7.0F);
      float first = this.dotY((ChangelogPaneWidget.Block)this.blocks.get(0));
      float last = this.dotY((ChangelogPaneWidget.Block)this.blocks.get(this.blocks.size() - 1));
      float half = this.scaled(1.5F) / 2.0F;
      if (last > first) {
         graphics.fill(railX - half, first, railX + half, last, ColorUtils.withAlpha(Theme.get().separator(), alpha), null);
      }

      Iterator blockIterator = this.blocks.iterator();

      while(blockIterator.hasNext()) {
         ChangelogPaneWidget.Block block = (ChangelogPaneWidget.Block)blockIterator.next();
         float cy = this.dotY(block);
         if (block.isInstalled()) {
            float ring = this.scaled(8.0F);
            int ringColor = ColorUtils.withAlpha(ColorUtils.withAlpha(Theme.get().accent(), 0.3F), alpha);
            graphics.fillRoundedGradient(railX - ring, cy - ring, railX + ring, cy + ring, ringColor, ringColor, ringColor, ringColor, ring);
         }

         float dot = this.scaled(4.5F);
         int dotColor = ColorUtils.withAlpha(block.isInstalled() ? Theme.get().accent() : block.typeColor(), alpha);
         graphics.fillRoundedGradient(railX - dot, cy - dot, railX + dot, cy + dot, dotColor, dotColor, dotColor, dotColor, dot);
      }

   }

   /**
    * Uses the same vertical formula as the version text centre in extractCard, so each dot lines
    * up with its card's version number.
    */
   private float dotY(ChangelogPaneWidget.Block block) {
      return (float)this.getY() + block.offset() + this.scaled(12.0F) + this.versionSize() * 0.65F;
   }

   /**
    * Draws card contents. The header row has the version, a type pill, then an Installed or Latest
    * pill (Installed wins when both apply), with the date right-aligned. An optional game-versions
    * line follows, then the body lines, then the footer link.
    */
   private void extractCard(WLGraphics2D graphics, ChangelogPaneWidget.Block block, float x, float y, float w, float alpha, float hover) {
      float padX = this.scaled(14.0F);
      float padY = this.scaled(12.0F);
      float left = x + padX;
      float right = x + w - padX;
      float versionSize = this.versionSize();
      float metaSize = this.metaSize();
      float bodySize = this.bodySize();
      float versionCenter = y + padY + versionSize * 0.65F;
      drawText(graphics, Fonts.SFPRO_DISPLAY_BOLD, block.release().versionNumber(), left, versionCenter, versionSize, ColorUtils.withAlpha(Theme.get().label(), alpha));
      float pillX = left + Fonts.SFPRO_DISPLAY_BOLD.width(block.release().versionNumber(), versionSize) + this.scaled(10.0F);
      // pill returns its width, so the next pill starts after it plus a 5-unit gap.
      pillX += pill(graphics, block.type(), pillX, versionCenter, metaSize, block.typeColor(), alpha) + this.scaled(5.0F);
      if (block.isInstalled()) {
         pill(graphics, "Installed", pillX, versionCenter, metaSize, Theme.get().accent(), alpha);
      } else if (block.isLatest()) {
         pill(graphics, "Latest", pillX, versionCenter, metaSize, Theme.get().systemPalette()[3], alpha);
      }

      drawText(graphics, Fonts.SFPRO_DISPLAY, block.date(), right - Fonts.SFPRO_DISPLAY.width(block.date(), metaSize), versionCenter, metaSize, ColorUtils.withAlpha(Theme.get().secondaryLabel(), alpha));
      if (!block.versions().isEmpty()) {
         // Centred in the second row of the header band, below the version line.
         float versionsCenter = y + padY + versionSize * 1.3F + metaSize * 0.8F;
         drawText(graphics, Fonts.SFPRO_DISPLAY, Fonts.SFPRO_DISPLAY.truncate(block.versions(), metaSize, right - left), left, versionsCenter, metaSize, ColorUtils.withAlpha(Theme.get().tertiaryLabel(), alpha));
      }

      float bodyTop = y + padY + this.headerHeight();
      float lineH = this.lineHeight();
      int bodyColor = ColorUtils.withAlpha(Theme.get().secondaryLabel(), alpha);
      int headingColor = ColorUtils.withAlpha(Theme.get().label(), alpha);
      float indent = this.scaled(11.0F);
      Iterator lineIterator = block.lines().iterator();

      while(lineIterator.hasNext()) {
         ChangelogPaneWidget.Line line = (ChangelogPaneWidget.Line)lineIterator.next();
         // Line offsets are measured from the body top; adding half a line height gives the text
         // centre.
         float center = bodyTop + line.offset() + lineH / 2.0F;
         switch(line.kind()) {
         case HEADING:
            drawText(graphics, Fonts.SFPRO_DISPLAY_BOLD, line.text(), left, center, bodySize, headingColor);
            break;
         case BULLET:
            float dot = this.scaled(1.6F);
            float dotX = left + indent * 0.35F;
            int dotColor = ColorUtils.withAlpha(block.typeColor(), alpha);
            graphics.fillRoundedGradient(dotX - dot, center - dot, dotX + dot, center + dot, dotColor, dotColor, dotColor, dotColor, dot);
            // Falls through: a bullet line is drawn like its continuation, after the dot.
         case BULLET_CONTINUED:
            drawText(graphics, Fonts.SFPRO_DISPLAY, line.text(), left + indent, center, bodySize, bodyColor);
            break;
         case TEXT:
            drawText(graphics, Fonts.SFPRO_DISPLAY, line.text(), left, center, bodySize, bodyColor);
         }
      }

      // With hidden 3 this reads "3 more lines - Open on Modrinth", and with 1 it uses the
      // singular "line"; with none it is just the link text.
      String footer = block.hidden() > 0 ? block.hidden() + " more " + (block.hidden() == 1 ? "line" : "lines") + " - Open on Modrinth" : "Open on Modrinth";
      // Centred in the footer band at the card bottom, nudged down by 0.3x the caption size.
      float footerCenter = y + block.height() - padY - this.footerHeight() / 2.0F + metaSize * 0.3F;
      // Footer opacity rises from 0.75 to 1.0 as the card's hover value goes from 0 to 1.
      float footerAlpha = 0.75F + 0.25F * hover;
      int footerColor = ColorUtils.withAlpha(ColorUtils.withAlpha(Theme.get().accent(), footerAlpha), alpha);
      drawText(graphics, Fonts.SFPRO_DISPLAY_MEDIUM, footer, left, footerCenter, metaSize, footerColor);
   }

   /**
    * Capsule label: width is text width plus 6 scaled units on each side, height is 1.55x the font
    * size, and the radius is half the height. For example, text 30 wide at scale 1 gives a 42-wide
    * pill. The width is returned so callers can place the next item.
    */
   private float pill(WLGraphics2D graphics, String text, float x, float centerY, float size, int color, float alpha) {
      float textW = Fonts.SFPRO_DISPLAY_MEDIUM.width(text, size);
      float w = textW + this.scaled(6.0F) * 2.0F;
      float h = size * 1.55F;
      int fill = ColorUtils.withAlpha(ColorUtils.withAlpha(color, 0.18F), alpha);
      graphics.fillRoundedGradient(x, centerY - h / 2.0F, x + w, centerY + h / 2.0F, fill, fill, fill, fill, h / 2.0F);
      drawText(graphics, Fonts.SFPRO_DISPLAY_MEDIUM, text, x + this.scaled(6.0F), centerY, size, ColorUtils.withAlpha(color, alpha));
      return w;
   }

   private static void drawText(WLGraphics2D graphics, MsdfFont font, String text, float x, float centerY, float size, int color) {
      // Shift the baseline so the text appears vertically centred on centerY.
      font.extract(graphics, text, x, font.topForBaseline(centerY + size * 0.59043F * 0.5F, size), size, color);
   }

   /**
    * Status view shown when there are no blocks. LOADED with an empty list reads No updates yet,
    * FAILED shows the service's error text, and every other state reads as still fetching. The
    * body is truncated to the widget width, and a null error becomes an empty line.
    */
   private void extractState(WLGraphics2D graphics, int mouseX, int mouseY, float alpha) {
      float centerX = (float)this.getX() + (float)this.getWidth() / 2.0F;
      float centerY = (float)this.getY() + (float)this.getHeight() / 2.0F;
      float titleSize = Type.HEADLINE.size() * this.uiScale;
      float bodySize = this.bodySize();
      String title = switch (this.state) {
         case FAILED -> "Could not reach Modrinth";
         case LOADED -> "No updates yet";
         default -> "Fetching updates...";
      };
      String body = switch (this.state) {
         case FAILED -> WalksyLib.getInstance().getChangelog().error();
         case LOADED -> "WalksyLib has not published anything on Modrinth.";
         default -> "Looking up WalksyLib's recent releases.";
      };
      drawText(graphics, Fonts.SFPRO_DISPLAY_BOLD, title, centerX - Fonts.SFPRO_DISPLAY_BOLD.width(title, titleSize) / 2.0F, centerY - titleSize, titleSize, ColorUtils.withAlpha(Theme.get().label(), alpha));
      String shownBody = Fonts.SFPRO_DISPLAY.truncate(body == null ? "" : body, bodySize, (float)this.getWidth());
      drawText(graphics, Fonts.SFPRO_DISPLAY, shownBody, centerX - Fonts.SFPRO_DISPLAY.width(shownBody, bodySize) / 2.0F, centerY + bodySize * 0.4F, bodySize, ColorUtils.withAlpha(Theme.get().secondaryLabel(), alpha));
      if (this.state != Changelog.State.FAILED) {
         // Collapsing the link bounds makes the linkX1 > linkX0 check in mouseClicked fail, so a
         // stale Try Again area stops responding.
         this.linkX1 = 0.0F;
         this.linkX0 = 0.0F;
      } else {
         String retry = "Try Again";
         float size = this.metaSize();
         float w = Fonts.SFPRO_DISPLAY_MEDIUM.width("Try Again", size) + this.scaled(18.0F);
         float h = size * 2.2F;
         this.linkX0 = centerX - w / 2.0F;
         this.linkX1 = centerX + w / 2.0F;
         // The button sits below the body text, offset 1.8x the body size from the centre.
         this.linkY0 = centerY + bodySize * 1.8F;
         this.linkY1 = this.linkY0 + h;
         boolean hovered = (float)mouseX >= this.linkX0 && (float)mouseX < this.linkX1 && (float)mouseY >= this.linkY0 && (float)mouseY < this.linkY1;
         WLRenderSystem.cursors().requestIf(hovered, Cursors.Cursor.POINTER);
         this.linkHover = MathUtils.approach(this.linkHover, hovered ? 1.0F : 0.0F, 14.0F, WLRenderSystem.frameDeltaSeconds());
         graphics.glass().dimensions(this.linkX0, this.linkY0, w, h).cornerRadius(h / 2.0F).style(this.cardStyle.scaled(this.uiScale).opacity(alpha).fadeKey(3299467525L)).hover(this.linkHover).extract();
         ResetButton.lift(false, () -> drawText(graphics, Fonts.SFPRO_DISPLAY_MEDIUM, "Try Again", centerX - Fonts.SFPRO_DISPLAY_MEDIUM.width("Try Again", size) / 2.0F, this.linkY0 + h / 2.0F, size, ColorUtils.withAlpha(Theme.get().accent(), alpha)));
      }
   }

   /**
    * Checks the stored link rectangle first. With no blocks it is the Try Again button and
    * triggers a refresh; otherwise it opens the full changelog. Failing that, a click inside any
    * card opens that release's page. Returns false when nothing was hit.
    */
   @Override
   public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
      double mx = event.x();
      double my = event.y();
      if (this.linkX1 > this.linkX0 && mx >= (double)this.linkX0 && mx < (double)this.linkX1 && my >= (double)this.linkY0 && my < (double)this.linkY1) {
         if (this.blocks.isEmpty()) {
            WalksyLib.getInstance().getChangelog().refresh();
         } else {
            WLClient.openUri(WalksyLib.getInstance().getChangelog().changelogUrl());
         }

         return true;
      } else {
         Iterator blockIterator = this.blocks.iterator();

         float x;
         float y;
         while(blockIterator.hasNext()) {
            ChangelogPaneWidget.Block block = (ChangelogPaneWidget.Block)blockIterator.next();
            x = this.cardX();
            y = (float)this.getY() + block.offset();
            if (mx >= (double)x && mx < (double)(x + this.cardW()) && my >= (double)y && my < (double)(y + (float)block.height())) {
               WLClient.openUri(WalksyLib.getInstance().getChangelog().versionUrl(block.release()));
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Immutable layout for one release. Offset is measured from the widget top, and height covers
    * padding, header, body and footer.
    */
   private static final class Block extends Object {
      private final Changelog.Release release;
      private final String type;
      private final int typeColor;
      private final boolean installed;
      private final boolean latest;
      private final String date;
      private final String versions;
      private final List<ChangelogPaneWidget.Line> lines;
      private final int hidden;
      private final float offset;
      private final float height;

      private Block(Changelog.Release release, String type, int typeColor, boolean installed, boolean latest, String date, String versions, List<ChangelogPaneWidget.Line> lines, int hidden, float offset, float height) {
         this.release = release;
         this.type = type;
         this.typeColor = typeColor;
         this.installed = installed;
         this.latest = latest;
         this.date = date;
         this.versions = versions;
         this.lines = lines;
         this.hidden = hidden;
         this.offset = offset;
         this.height = height;
      }

      public Changelog.Release release() {
         return this.release;
      }

      public String type() {
         return this.type;
      }

      public int typeColor() {
         return this.typeColor;
      }

      public boolean isInstalled() {
         return this.installed;
      }

      public boolean isLatest() {
         return this.latest;
      }

      public String date() {
         return this.date;
      }

      public String versions() {
         return this.versions;
      }

      public List<ChangelogPaneWidget.Line> lines() {
         return this.lines;
      }

      public int hidden() {
         return this.hidden;
      }

      public float offset() {
         return this.offset;
      }

      public float height() {
         return this.height;
      }
   }

   /**
    * One wrapped row of card body text; its offset is measured from the card's body top.
    */
   private static final class Line extends Object {
      private final Kind kind;
      private final String text;
      private final float offset;

      private Line(Kind kind, String text, float offset) {
         this.kind = kind;
         this.text = text;
         this.offset = offset;
      }

      public Kind kind() {
         return this.kind;
      }

      public String text() {
         return this.text;
      }

      public float offset() {
         return this.offset;
      }
   }

   /**
    * BULLET draws its dot and then falls through to the BULLET_CONTINUED text drawing, so both
    * kinds share the same indent.
    */
   private static enum Kind {
      HEADING,
      BULLET,
      BULLET_CONTINUED,
      TEXT;
   }
}
