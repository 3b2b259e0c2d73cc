package main.walksy.lib.core.config.serialization;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import main.walksy.lib.api.config.PathUtils;
import main.walksy.lib.core.WalksyLib;

import org.jetbrains.annotations.Nullable;

/**
 * The folder that images picked or dropped onto texture options are copied into, beside WalksyLib's own config
 * file, and the decoding of those images.
 */
public final class SpriteCache {

    private SpriteCache() {
    }

    /** The cache folder, created if it doesn't exist yet. */
    public static Path getDirectory() {
        // resolveSibling puts "sprites" beside the "walksylib" path, not inside it.
        Path directory = PathUtils.ofLibraryDir("walksylib").resolveSibling("sprites");
        try {
            Files.createDirectories(directory);
        } catch (IOException e) {
            WalksyLib.getLogger().err("Failed to create the image cache " + directory + ": " + e.getMessage());
        }
        // Returned even when creating it failed, so callers may get a folder that doesn't exist.
        return directory;
    }

    /** Decodes a PNG, JPEG, BMP or GIF (its first frame), or null when the bytes are none of these. */
    public static @Nullable NativeImage readImage(byte[] bytes) {
        // PNGs go to NativeImage directly. Other formats, and PNGs it cannot read, fall through to
        // ImageIO.
        if (isPng(bytes)) {
            try {
                return NativeImage.read(bytes);
            } catch (IOException ignored) {
                // Not a readable PNG after all: ImageIO may still read it.
            }
        }

        try {
            BufferedImage buffered = ImageIO.read(new ByteArrayInputStream(bytes));
            if (buffered == null) return null;

            NativeImage image = new NativeImage(buffered.getWidth(), buffered.getHeight(), false);
            for (int y = 0; y < buffered.getHeight(); y++) {
                for (int x = 0; x < buffered.getWidth(); x++) {
                    image.setPixel(x, y, buffered.getRGB(x, y));
                }
            }
            return image;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static boolean isPng(byte[] bytes) {
        // Checks only the first four signature bytes, and needs more than 8 bytes in all.
        return bytes.length > 8 && (bytes[0] & 0xFF) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
    }
}
