/*
 * Drives the library's file-drop handler against the texture picker, with TestMod.backdrop as the
 * state each step reads. A drop before any picker is open changes nothing. The test then opens the
 * config panel, searches for the backdrop option and clicks into its picker. There a file that is
 * not an image is ignored, while a PNG becomes the backdrop under an identifier built from its
 * file name. The key the test sends as Escape closes the picker while the panel stays open, and
 * later drops are ignored; a cropped-texture picker likewise refuses a text file.
 */
package main.walksy.lib.core.gui.widget.options.types;

import static main.walksy.lib.core.gui.modal.Popovers.click;
import static main.walksy.lib.core.gui.modal.Popovers.find;
import static main.walksy.lib.core.gui.modal.Popovers.frames;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import main.walksy.lib.TestGame;
import main.walksy.lib.TestMod;
import main.walksy.lib.api.config.value.CroppedTexture;
import main.walksy.lib.api.render.AnimatedTextures;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.gui.WLScreen;
import main.walksy.lib.core.gui.WalksyLibPanelScreen;
import main.walksy.lib.core.gui.widget.SearchBar;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextureDropTest {

    @TempDir
    Path dir;

    @Test
    void droppedImageReachesTheOpenTexturePicker() throws Exception {
        WalksyLib lib = TestGame.start(dir);
        Path image = dir.resolve("My Backdrop.png");
        // A 4 by 3 image whose name has a space and capitals, so the identifier expected later
        // shows how a file name is turned into a texture path.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_ARGB), "png", image.toFile());

        lib.onFileDrop(List.of(image));
        frames(1);
        assertEquals(TestMod.DEFAULT_BACKDROP, TestMod.backdrop, "no picker is open");

        TestGame.command("/walksylib");
        TestGame.tick();
        WalksyLibPanelScreen panel = assertInstanceOf(WalksyLibPanelScreen.class, Minecraft.getInstance().screen);
        frames(2);
        click(find(SearchBar.class));
        TestGame.type("Backdrop");
        frames(2);
        TextureOptionWidget row = find(TextureOptionWidget.class);
        float scale = WLScreen.uiScaleFactor();
        // Clicks 12 scaled pixels in from the row's right edge, halfway down its top strip (the
        // row height, capped at 22 scaled pixels); scaling keeps the point on the same spot at any
        // UI scale.
        TestGame.click(row.getX() + row.getWidth() - 12 * scale, row.getY() + Math.min(row.getHeight(), 22 * scale) / 2);
        frames(10);

        Path broken = Files.writeString(dir.resolve("broken.png"), "not an image");
        lib.onFileDrop(List.of(broken));
        // Sleeping between ticks gives any work the drop starts time to finish, about 300 ms over
        // 30 ticks, before the backdrop is checked as unchanged.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            TestGame.tick();
        }
        assertEquals(TestMod.DEFAULT_BACKDROP, TestMod.backdrop, "a file that is no image is not taken");

        lib.onFileDrop(List.of(image));
        // "My Backdrop.png" is expected as walksylib:dropped/my_backdrop.png, lower-cased with the
        // space turned into an underscore.
        Identifier dropped = Identifier.fromNamespaceAndPath("walksylib", "dropped/my_backdrop.png");
        // Polls for at most 100 ticks, roughly a second, and stops as soon as the backdrop
        // switches.
        for (int i = 0; i < 100 && !dropped.equals(TestMod.backdrop); i++) {
            Thread.sleep(10);
            TestGame.tick();
        }
        assertEquals(dropped, TestMod.backdrop);
        assertTrue(AnimatedTextures.isRegistered(dropped), "the image is decoded and registered");

        TestGame.key(41, 0);
        frames(5);
        assertSame(panel, Minecraft.getInstance().screen, "Escape closes the picker first");
        Path other = dir.resolve("other.png");
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB), "png", other.toFile());
        lib.onFileDrop(List.of(other));
        frames(20);
        assertEquals(dropped, TestMod.backdrop, "a closed picker takes no more drops");

        CroppedTextureOptionWidget crop = find(CroppedTextureOptionWidget.class);
        // The cropped texture row's picker is opened by a click 12 scaled pixels in from its right
        // edge and 11 scaled pixels down.
        TestGame.click(crop.getX() + crop.getWidth() - 12 * scale, crop.getY() + 11 * scale);
        frames(10);
        lib.onFileDrop(List.of(Files.writeString(dir.resolve("notes.txt"), "notes")));
        frames(30);
        assertEquals(CroppedTexture.NONE, TestMod.backdropCrop, "a cropped texture takes no file that is no image either");
    }
}
