/*
 * Converts between logical GUI units and device pixels using the window's GUI scale, floored to 1,
 * for both axes. Snap helpers round logical positions and sizes to whole device pixels; the
 * pose-aware variants snap after applying the pose's scale and translation, then map back. The
 * scissor helpers turn a logical clip rectangle into device pixels clamped to the window, then
 * into a bottom-left-origin rectangle for a render pass. Every call reads the window afresh.
 */
package main.walksy.lib.core.render;

import com.mojang.blaze3d.platform.Window;

import main.walksy.lib.core.render.element.WLRect;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;

import org.joml.Matrix3x2f;

public final class DevicePixels {
    private DevicePixels() {
    }

    /**
     * A pose within UNIT_EPSILON of scale 1 counts as unscaled; NEAR_UNIT_EPSILON tolerates up to
     * a 4% deviation.
     */
    private static final float UNIT_EPSILON = 0.0005f;

    private static final float NEAR_UNIT_EPSILON = 0.04f;

    public static float perLogicalX() {
        return scale();
    }

    public static float perLogicalY() {
        return scale();
    }

    private static float scale() {
        Window window = Minecraft.getInstance().getWindow();
        return Math.max(1, window.getGuiScale());
    }

    public static float logicalWidth() {
        return Minecraft.getInstance().getWindow().getWidth() / scale();
    }

    public static float logicalHeight() {
        return Minecraft.getInstance().getWindow().getHeight() / scale();
    }

    /**
     * At scale 2, x = 3.3 becomes round(6.6) = 7 device pixels, so 3.5.
     */
    public static float snapX(float logicalX) {
        float s = perLogicalX();
        return s <= 0.0f ? logicalX : Math.round(logicalX * s) / s;
    }

    public static float snapY(float logicalY) {
        float s = perLogicalY();
        return s <= 0.0f ? logicalY : Math.round(logicalY * s) / s;
    }

    public static float snapSizeX(float logicalSize) {
        float s = perLogicalX();
        // Sizes round to at least one device pixel: at scale 2 a size of 0.1 becomes 0.5 rather
        // than 0.
        return s <= 0.0f ? logicalSize : Math.max(1, Math.round(logicalSize * s)) / s;
    }

    public static float snapSizeY(float logicalSize) {
        float s = perLogicalY();
        return s <= 0.0f ? logicalSize : Math.max(1, Math.round(logicalSize * s)) / s;
    }

    public static float snapX(float logicalX, Matrix3x2f pose) {
        if (pose == null)
            return snapX(logicalX);
        // Rotated, skewed or zero-scale poses come back unchanged, since snapping one axis would
        // not align device pixels.
        if (pose.m01() != 0.0f || pose.m10() != 0.0f || pose.m00() == 0.0f)
            return logicalX;
        float s = perLogicalX();
        if (s <= 0.0f)
            return logicalX;
        // With pose scale 1.5, translation 0.25, x = 2 and s = 2: device = (3 + 0.25) * 2 = 6.5,
        // which rounds to 7, and (3.5 - 0.25) / 1.5 gives about 2.1667.
        float device = (pose.m00() * logicalX + pose.m20()) * s;
        return (Math.round(device) / s - pose.m20()) / pose.m00();
    }

    public static float snapY(float logicalY, Matrix3x2f pose) {
        if (pose == null)
            return snapY(logicalY);
        if (pose.m01() != 0.0f || pose.m10() != 0.0f || pose.m11() == 0.0f)
            return logicalY;
        float s = perLogicalY();
        if (s <= 0.0f)
            return logicalY;
        float device = (pose.m11() * logicalY + pose.m21()) * s;
        return (Math.round(device) / s - pose.m21()) / pose.m11();
    }

    /**
     * Returns count + 1 edges, each snapped on its own, so adjacent cells share an edge and tile
     * without gaps; a negative count yields only the origin.
     */
    public static float[] snapEdgesX(float origin, float cellSize, int count, Matrix3x2f pose) {
        float[] edges = new float[Math.max(0, count) + 1];
        for (int i = 0; i < edges.length; i++) {
            edges[i] = snapX(origin + i * cellSize, pose);
        }
        return edges;
    }

    public static float[] snapEdgesY(float origin, float cellSize, int count, Matrix3x2f pose) {
        float[] edges = new float[Math.max(0, count) + 1];
        for (int i = 0; i < edges.length; i++) {
            edges[i] = snapY(origin + i * cellSize, pose);
        }
        return edges;
    }

    public static boolean isUnscaled(Matrix3x2f pose) {
        if (pose == null)
            return true;
        if (pose.m01() != 0.0f || pose.m10() != 0.0f)
            return false;
        return Math.abs(pose.m00() - 1.0f) <= UNIT_EPSILON && Math.abs(pose.m11() - 1.0f) <= UNIT_EPSILON;
    }

    public static boolean isNearlyUnscaled(Matrix3x2f pose) {
        if (pose == null)
            return true;
        if (pose.m01() != 0.0f || pose.m10() != 0.0f)
            return false;
        return Math.abs(pose.m00() - 1.0f) <= NEAR_UNIT_EPSILON && Math.abs(pose.m11() - 1.0f) <= NEAR_UNIT_EPSILON;
    }

    public static boolean isAxisAligned(Matrix3x2f pose) {
        return pose == null || (pose.m01() == 0.0f && pose.m10() == 0.0f);
    }

    public static int[] scissorToDevice(WLRect scissor) {
        if (scissor == null)
            return null;
        Window window = Minecraft.getInstance().getWindow();
        int maxX = Math.max(0, window.getWidth());
        int maxY = Math.max(0, window.getHeight());
        float sx = perLogicalX();
        float sy = perLogicalY();
        // Left and top floor while right and bottom ceil, so every partly covered pixel is
        // included; all edges clamp to the window, and right and bottom never fall below left and
        // top, so width and height are non-negative.
        int left = Mth.clamp((int) Math.floor(scissor.left() * sx), 0, maxX);
        int top = Mth.clamp((int) Math.floor(scissor.top() * sy), 0, maxY);
        int right = Mth.clamp((int) Math.ceil((scissor.left() + scissor.width()) * sx), left, maxX);
        int bottom = Mth.clamp((int) Math.ceil((scissor.top() + scissor.height()) * sy), top, maxY);
        return new int[] { left, top, right - left, bottom - top };
    }

    public static int[] scissorToRenderPass(WLRect scissor, int targetHeightPx) {
        int[] rect = scissorToDevice(scissor);
        // Null means nothing can be drawn: no scissor, an empty rectangle or a non-positive target
        // height.
        if (rect == null || rect[2] <= 0 || rect[3] <= 0 || targetHeightPx <= 0)
            return null;
        int y = rect[1];
        if (y >= targetHeightPx)
            return null;
        // Height is cut at the target's bottom edge before flipping: with a target of 100, top 80
        // and height 30, height becomes 20 and y becomes 100 - 80 - 20 = 0.
        int height = Math.min(rect[3], targetHeightPx - y);
        // Flip from top-left device origin to the render pass's bottom-left origin
        y = targetHeightPx - y - height;
        if (height <= 0 || y < 0)
            return null;
        return new int[] { rect[0], y, rect[2], height };
    }
}
