// Host stand-in for Minecraft's net.minecraft.client.renderer.state.gui.GuiRenderState: not the real class; only what WalksyLib calls.
package net.minecraft.client.renderer.state.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

/**
 * Everything submitted for one GUI frame, in strata (layers drawn one over the other). Each stratum keeps its
 * elements, glyphs, items and picture-in-picture states in submission order. Nothing is drawn.
 */
public class GuiRenderState {
    private final List<Stratum> strata = new ArrayList<>();
    private int blurStratum = -1;

    public GuiRenderState() {
        reset();
    }

    /** Starts a new stratum; later submissions go on top of everything before. */
    public void nextStratum() {
        this.strata.add(new Stratum());
    }

    /** Schedules the background blur below the current stratum; once per frame, as in the game. */
    public void blurBeforeThisStratum() {
        if (this.blurStratum >= 0) {
            throw new IllegalStateException("Can only blur once per frame");
        }
        this.blurStratum = this.strata.size() - 1;
    }

    /** Index of the stratum the blur goes below, or -1 when no blur was asked for. */
    public int blurStratum() {
        return this.blurStratum;
    }

    public void addGuiElement(GuiElementRenderState element) {
        current().elements.add(element);
    }

    public void addGlyphToCurrentLayer(GuiElementRenderState glyph) {
        current().glyphs.add(glyph);
    }

    public void addItem(GuiItemRenderState item) {
        current().items.add(item);
    }

    public void addPicturesInPictureState(PictureInPictureRenderState state) {
        current().picturesInPicture.add(state);
    }

    /** Adds {@code blit} (the drawn picture of {@code state}) to the stratum {@code state} was submitted to. */
    public void addPictureInPictureBlit(PictureInPictureRenderState state, GuiElementRenderState blit) {
        for (Stratum stratum : this.strata) {
            for (PictureInPictureRenderState submitted : stratum.picturesInPicture) {
                if (submitted == state) {
                    stratum.elements.add(blit);
                    return;
                }
            }
        }
        current().elements.add(blit);
    }

    public List<Stratum> strata() {
        return Collections.unmodifiableList(this.strata);
    }

    public Stratum current() {
        return this.strata.get(this.strata.size() - 1);
    }

    public void forEachItem(Consumer<GuiItemRenderState> action) {
        for (Stratum stratum : this.strata) {
            stratum.items.forEach(action);
        }
    }

    public void forEachPictureInPicture(Consumer<PictureInPictureRenderState> action) {
        for (Stratum stratum : this.strata) {
            stratum.picturesInPicture.forEach(action);
        }
    }

    /** Drops everything: one empty stratum, no blur. */
    public void reset() {
        this.strata.clear();
        this.strata.add(new Stratum());
        this.blurStratum = -1;
    }

    public static final class Stratum {
        private final List<GuiElementRenderState> elements = new ArrayList<>();
        private final List<GuiElementRenderState> glyphs = new ArrayList<>();
        private final List<GuiItemRenderState> items = new ArrayList<>();
        private final List<PictureInPictureRenderState> picturesInPicture = new ArrayList<>();

        public List<GuiElementRenderState> elements() {
            return Collections.unmodifiableList(this.elements);
        }

        public List<GuiElementRenderState> glyphs() {
            return Collections.unmodifiableList(this.glyphs);
        }

        public boolean isEmpty() {
            return this.elements.isEmpty() && this.glyphs.isEmpty() && this.items.isEmpty()
                    && this.picturesInPicture.isEmpty();
        }
    }
}
