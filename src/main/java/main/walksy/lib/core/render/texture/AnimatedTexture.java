/*
 * Turns image bytes into registered textures. decodeFrames first tries a full GIF decode,
 * compositing each frame onto a shared canvas under the GIF disposal rules and copying the result
 * out; otherwise it falls back to SpriteCache.readImage for a single frame. registerFrames then
 * registers one DynamicTexture per frame with the texture manager, builds an AnimatedTexture from
 * their identifiers and delays, and records it in AnimatedTextureRegistry under the base id.
 * decode does all this on the calling thread, while decodeAsync decodes on a worker and posts
 * registration and the callback to the client thread. At draw time currentFrame maps the wall
 * clock onto the cumulative delay table.
 */
package main.walksy.lib.core.render.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.config.serialization.SpriteCache;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A decoded, GPU-uploaded animation — or a single static frame for anything that
 * isn't a multi-frame GIF (still images fall out as one-frame animations).
 * {@link #currentFrame()} picks the frame for the wall-clock time.
 */
public final class AnimatedTexture {

    /** Shortest frame delay honoured; shorter delays are raised to this. */
    private static final int MIN_FRAME_DELAY_MS = 20;
    /**
     * Delay given to single-image decodes and to GIF frames whose delayTime is missing or
     * unparsable.
     */
    private static final int DEFAULT_FRAME_DELAY_MS = 100;

    private final Identifier[] frames;
    /**
     * cumulativeMs[i] is the end time of frame i within one loop, and totalMs is the loop length.
     */
    private final int[] cumulativeMs;
    private final int totalMs;

    private AnimatedTexture(final Identifier[] frames, final int[] delaysMs) {
        this.frames = frames;
        this.cumulativeMs = new int[frames.length];
        int total = 0;
        for (int i = 0; i < frames.length; i++) {
            // Each delay is raised to at least 20 ms before accumulating: delays 100, 10 and 50
            // become 100, 20 and 50, giving ends 100, 120 and 170 and a 170 ms loop.
            total += Math.max(MIN_FRAME_DELAY_MS, delaysMs[i]);
            this.cumulativeMs[i] = total;
        }
        // Keeps the modulo divisor used in currentFrame at least 1.
        this.totalMs = Math.max(1, total);
    }

    public boolean isAnimated() {
        return this.frames.length > 1;
    }

    public int frameCount() {
        return this.frames.length;
    }

    public Identifier currentFrame() {
        if (this.frames.length == 1) {
            return this.frames[0];
        }
        // Position within the current loop from the wall clock; the first end above t wins, so
        // with ends 100, 120 and 170, t = 110 picks frame 1 and t = 120 picks frame 2.
        int t = (int) (System.currentTimeMillis() % this.totalMs);
        for (int i = 0; i < this.cumulativeMs.length; i++) {
            if (t < this.cumulativeMs[i]) {
                return this.frames[i];
            }
        }
        return this.frames[this.frames.length - 1];
    }

    /**
     * Decodes and registers synchronously on the caller's thread; returns
     * {@code null} if the bytes can't be decoded.
     */
    public static AnimatedTexture decode(final byte[] bytes, final Identifier baseId) {
        // decodeFrames fills both lists; false means neither the GIF path nor the single-image
        // fallback produced an image.
        final List<NativeImage> images = new ArrayList<>();
        final List<Integer> delays = new ArrayList<>();
        if (!decodeFrames(bytes, images, delays)) {
            return null;
        }
        return registerFrames(images, delays, baseId);
    }

    /**
     * Decodes on a daemon worker thread, then registers the textures and fires
     * {@code onComplete} back on the client thread.
     */
    public static void decodeAsync(final byte[] bytes, final Identifier baseId, final Runnable onComplete) {
        // Only decoding runs on this thread; texture registration is posted to the client thread
        // through Minecraft.execute.
        final Thread thread = new Thread(() -> {
            final List<NativeImage> images = new ArrayList<>();
            final List<Integer> delays = new ArrayList<>();
            final boolean decoded = decodeFrames(bytes, images, delays);
            Minecraft.getInstance().execute(() -> {
                if (decoded) {
                    registerFrames(images, delays, baseId);
                }
                // onComplete runs whether or not decoding succeeded, and may be null.
                if (onComplete != null) {
                    onComplete.run();
                }
            });
        }, "walksylib-texture-decode");
        // Daemon, so a pending decode does not keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    /** Composited GIF frames when multi-frame, else the shared single-image decode. */
    private static boolean decodeFrames(final byte[] bytes, final List<NativeImage> outImages, final List<Integer> outDelays) {
        // A false result covers non-GIF data, single-frame GIFs and read errors, all of which take
        // the single-image path.
        if (tryDecodeGifFrames(bytes, outImages, outDelays)) {
            return true;
        }
        final NativeImage single = SpriteCache.readImage(bytes);
        if (single == null) {
            return false;
        }
        outImages.add(single);
        // A still image becomes a one-frame animation with the default delay.
        outDelays.add(DEFAULT_FRAME_DELAY_MS);
        return true;
    }

    private static AnimatedTexture registerFrames(final List<NativeImage> images, final List<Integer> delays, final Identifier baseId) {
        final Identifier[] ids = new Identifier[images.size()];
        final int[] delayArr = new int[images.size()];
        for (int i = 0; i < images.size(); i++) {
            // A single frame is registered under baseId itself; multiple frames get a per-index
            // suffix, so ns:icon becomes ns:icon_frame0, ns:icon_frame1 and so on, and baseId
            // serves only as the registry key.
            final Identifier frameId = images.size() == 1
                    ? baseId
                    : Identifier.fromNamespaceAndPath(baseId.getNamespace(), baseId.getPath() + "_frame" + i);
            ids[i] = frameId;
            delayArr[i] = delays.get(i);
            final DynamicTexture texture = new DynamicTexture(frameId::toString, images.get(i));
            Minecraft.getInstance().getTextureManager().register(frameId, texture);
        }
        final AnimatedTexture animated = new AnimatedTexture(ids, delayArr);
        // Runs after every frame texture is registered, so a registry hit means its frame ids are
        // already in the texture manager.
        AnimatedTextureRegistry.register(baseId, animated);
        return animated;
    }

    /**
     * Disposal method values from the GIF image metadata tree, compared against what
     * readDisposalMethod returns.
     */
    private static final String DISPOSAL_RESTORE_TO_BACKGROUND = "restoreToBackgroundColor";
    private static final String DISPOSAL_RESTORE_TO_PREVIOUS = "restoreToPrevious";

    /**
     * Decodes a multi-frame GIF into fully-composited canvas frames, applying each
     * frame's disposal method. Returns {@code false} for anything else.
     */
    private static boolean tryDecodeGifFrames(final byte[] bytes, final List<NativeImage> outImages, final List<Integer> outDelays) {
        try (ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
            if (iis == null) {
                return false;
            }
            final Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
            if (!readers.hasNext()) {
                return false;
            }
            final ImageReader reader = readers.next();
            try {
                // Only a GIF reader is used; other formats return false and go through the
                // single-image decode.
                if (!"gif".equalsIgnoreCase(reader.getFormatName())) {
                    return false;
                }
                reader.setInput(iis);
                // Passing true lets the reader scan the whole stream to count frames; one frame or
                // fewer leaves the image to the single-image path.
                final int count = reader.getNumImages(true);
                if (count <= 1) {
                    return false;
                }

                final int[] canvasSize = readLogicalScreenSize(reader);
                final int canvasW = canvasSize[0];
                final int canvasH = canvasSize[1];

                // The canvas starts fully transparent and accumulates frames; each output frame is
                // a copy of it, never the canvas itself.
                final NativeImage canvas = new NativeImage(NativeImage.Format.RGBA, canvasW, canvasH, false);
                canvas.fillRect(0, 0, canvasW, canvasH, 0);
                String prevDisposal = "none";
                Rectangle prevRect = null;
                NativeImage pendingRestore = null;

                try {
                    for (int i = 0; i < count; i++) {
                        // The previous frame's disposal is applied before the current frame is
                        // drawn: restoreToBackgroundColor clears only the previous frame's
                        // rectangle to transparent, and restoreToPrevious copies back the snapshot
                        // taken before that frame was drawn.
                        if (i > 0) {
                            switch (prevDisposal) {
                                case DISPOSAL_RESTORE_TO_BACKGROUND:
                                    if (prevRect != null) {
                                        canvas.fillRect(prevRect.x, prevRect.y, prevRect.width, prevRect.height, 0);
                                    }
                                    break;
                                case DISPOSAL_RESTORE_TO_PREVIOUS:
                                    if (pendingRestore != null) {
                                        canvas.copyFrom(pendingRestore);
                                    }
                                    break;
                                default: // "none", "restoreToGlobalColor": composite over canvas.
                                    break;
                            }
                        }
                        // The snapshot has had its one use, or was not needed, so it is released
                        // before a new one may be taken.
                        if (pendingRestore != null) {
                            pendingRestore.close();
                            pendingRestore = null;
                        }

                        IIOMetadata metadata = reader.getImageMetadata(i);
                        Node root = metadata.getAsTree(metadata.getNativeMetadataFormatName());
                        Rectangle rect = readImageRect(root, canvasW, canvasH);
                        String disposal = readDisposalMethod(root);

                        // Taken before this frame is composited, so restoring it on the next
                        // iteration undoes exactly this frame.
                        if (DISPOSAL_RESTORE_TO_PREVIOUS.equals(disposal)) {
                            pendingRestore = new NativeImage(NativeImage.Format.RGBA, canvasW, canvasH, false);
                            pendingRestore.copyFrom(canvas);
                        }

                        compositeFrame(canvas, reader.read(i), rect, canvasW, canvasH);
                        // A separate copy per frame, since the canvas keeps changing in later
                        // iterations.
                        final NativeImage out = new NativeImage(NativeImage.Format.RGBA, canvasW, canvasH, false);
                        out.copyFrom(canvas);
                        outImages.add(out);
                        outDelays.add(readFrameDelayMs(root));

                        prevDisposal = disposal;
                        prevRect = rect;
                    }
                    return true;
                } finally {
                    // Releases the working canvas and any snapshot on success or exception; the
                    // copies already added to outImages are kept.
                    canvas.close();
                    if (pendingRestore != null) {
                        pendingRestore.close();
                    }
                }
            } finally {
                // Frees the reader whichever branch returned.
                reader.dispose();
            }
        } catch (IOException e) {
            return false; // Fall back to the single-frame decode.
        }
    }

    /**
     * Uses the stream's LogicalScreenDescriptor size, falling back to the first frame's size when
     * the descriptor is missing, unparsable or not positive in both dimensions.
     */
    private static int[] readLogicalScreenSize(final ImageReader reader) throws IOException {
        try {
            IIOMetadata streamMetadata = reader.getStreamMetadata();
            if (streamMetadata != null) {
                Node root = streamMetadata.getAsTree(streamMetadata.getNativeMetadataFormatName());
                for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
                    if ("LogicalScreenDescriptor".equals(node.getNodeName())) {
                        NamedNodeMap attrs = node.getAttributes();
                        int w = Integer.parseInt(attrs.getNamedItem("logicalScreenWidth").getNodeValue());
                        int h = Integer.parseInt(attrs.getNamedItem("logicalScreenHeight").getNodeValue());
                        if (w > 0 && h > 0) {
                            return new int[]{w, h};
                        }
                    }
                }
            }
        } catch (IOException | NumberFormatException | NullPointerException ignored) {
            // Malformed/missing screen descriptor — fall back to the first frame's size.
        }
        return new int[]{reader.getWidth(0), reader.getHeight(0)};
    }

    /**
     * Returns the frame's offset and size from its ImageDescriptor; a missing or unparsable
     * attribute stops the search and yields the full canvas at 0,0.
     */
    private static Rectangle readImageRect(final Node imageMetadataRoot, final int fallbackW, final int fallbackH) {
        for (Node node = imageMetadataRoot.getFirstChild(); node != null; node = node.getNextSibling()) {
            if ("ImageDescriptor".equals(node.getNodeName())) {
                NamedNodeMap attrs = node.getAttributes();
                try {
                    int x = Integer.parseInt(attrs.getNamedItem("imageLeftPosition").getNodeValue());
                    int y = Integer.parseInt(attrs.getNamedItem("imageTopPosition").getNodeValue());
                    int w = Integer.parseInt(attrs.getNamedItem("imageWidth").getNodeValue());
                    int h = Integer.parseInt(attrs.getNamedItem("imageHeight").getNodeValue());
                    return new Rectangle(x, y, w, h);
                } catch (NumberFormatException | NullPointerException ignored) {
                    // Fall through to the full-canvas default below.
                    break;
                }
            }
        }
        return new Rectangle(0, 0, fallbackW, fallbackH);
    }

    /**
     * With no GraphicControlExtension or no disposalMethod attribute the result is none, which
     * leaves the canvas as drawn.
     */
    private static String readDisposalMethod(final Node imageMetadataRoot) {
        for (Node node = imageMetadataRoot.getFirstChild(); node != null; node = node.getNextSibling()) {
            if ("GraphicControlExtension".equals(node.getNodeName())) {
                Node attr = node.getAttributes().getNamedItem("disposalMethod");
                if (attr != null) {
                    return attr.getNodeValue();
                }
            }
        }
        return "none";
    }

    /** Paints a sub-frame onto the canvas at its GIF offset, honouring its per-pixel transparency. */
    private static void compositeFrame(
            final NativeImage canvas,
            final BufferedImage frame,
            final Rectangle rect,
            final int canvasW,
            final int canvasH
    ) {
        // Skipping transparent pixels is what makes delta frames composite
        // instead of overwrite.
        int fw = frame.getWidth();
        int fh = frame.getHeight();
        // Reads the whole frame in one call as packed ARGB ints with row stride fw.
        int[] argb = frame.getRGB(0, 0, fw, fh, null, 0, fw);
        for (int y = 0; y < fh; y++) {
            int destY = rect.y + y;
            // Rows and pixels outside the canvas are skipped one by one, so a frame offset past an
            // edge is clipped rather than failing.
            if (destY < 0 || destY >= canvasH) {
                continue;
            }
            int rowOffset = y * fw;
            for (int x = 0; x < fw; x++) {
                int argbPixel = argb[rowOffset + x];
                // Only alpha 0 is skipped; any other pixel overwrites the canvas without blending.
                if (argbPixel >>> 24 == 0) {
                    continue;
                }
                int destX = rect.x + x;
                if (destX < 0 || destX >= canvasW) {
                    continue;
                }
                // ARGB -> ABGR
                int abgr = (argbPixel & 0xFF00FF00)
                        | ((argbPixel & 0x00FF0000) >>> 16)
                        | ((argbPixel & 0x000000FF) << 16);
                // The swizzle swaps red and blue while keeping alpha and green: 0xFF112233 becomes
                // 0xFF332211.
                canvas.setPixelABGR(destX, destY, abgr);
            }
        }
    }

    /** GraphicControlExtension/delayTime (1/100ths of a second) -> milliseconds. */
    private static int readFrameDelayMs(final Node imageMetadataRoot) {
        for (Node node = imageMetadataRoot.getFirstChild(); node != null; node = node.getNextSibling()) {
            if ("GraphicControlExtension".equals(node.getNodeName())) {
                Node delayNode = node.getAttributes().getNamedItem("delayTime");
                if (delayNode != null) {
                    try {
                        // delayTime 7 gives 70 ms; 0 gives 0, which the constructor raises to 20
                        // ms.
                        return Integer.parseInt(delayNode.getNodeValue()) * 10;
                    } catch (NumberFormatException e) {
                        // After logging, the loop keeps looking and, finding nothing else, ends at
                        // the default delay.
                        WalksyLib.getLogger().err("Failed to read GIF frame delay: " + e.getMessage());
                    }
                }
            }
        }
        return DEFAULT_FRAME_DELAY_MS;
    }
}
