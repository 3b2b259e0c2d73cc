package main.walksy.lib.api.render;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.render.DevicePixels;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.element.WLElement;
import main.walksy.lib.core.render.element.WLElementKind;
import main.walksy.lib.core.render.element.WLRect;
import main.walksy.lib.core.render.element.WLVertexSink;
import main.walksy.lib.core.render.font.Fonts;
import main.walksy.lib.core.utils.ColorUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fc;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A preview pane's canvas. It turns a world-space description of a scene (lines, faces, an
 * entity, items and text) into draw calls inside the pane's rectangle, seen through a camera
 * given by yaw and pitch.
 */
public final class PreviewCanvas {
    /** How much of the smaller pane side the content's bounding radius may span. */
    private static final float FRAME_FILL = 0.42f;
    /** Screen pixels a 16px item occupies when drawn at unit scale. */
    private static final float ITEM_PIXELS = 16f;
    /** Depth added to overlay lines so they sort just in front of coplanar faces. */
    private static final float LINE_DEPTH_BIAS = 0.001f;
    /** A projected line is never thinner than this many device pixels. */
    private static final float MIN_LINE_PIXELS = 1f;
    /** Fixed number of samples along a line when splitting it into hidden and visible runs. */
    private static final int OCCLUSION_STEPS = 24;
    /** Slack for the ray/box test, scaled by the occluder's largest extent. */
    private static final float OCCLUSION_EPSILON = 0.001f;
    /** Size of a header toggle, before the interface scale is applied. */
    private static final float TOGGLE_SIZE = 20f;
    /** Gap between the pane edge and the first toggle. */
    private static final float TOGGLE_MARGIN = 6f;

    private final WLGraphics2D graphics;
    private final float x;
    private final float y;
    private final float width;
    private final float height;
    private final float alpha;
    private final float uiScale;
    private final float time;
    private final float yaw;
    private final float pitch;

    private final List<Line> lines = new ArrayList<>();
    /** Faces recorded rather than drawn, projected and depth-sorted on {@link #flush}. */
    private final List<Face> faces = new ArrayList<>();
    /** Header toggles in the order they were added, laid out right to left. */
    private final List<Toggle> toggles = new ArrayList<>();

    /** Screen pixels per world block. */
    private float scale = 1f;
    private float centerX;
    private float centerY;
    private float centerZ;
    /**
     * An entity recorded rather than drawn: on {@link #flush} it is drawn between the geometry
     * it hides and the geometry in front of it.
     */
    private @Nullable Entity entity;

    public PreviewCanvas(WLGraphics2D graphics, float x, float y, float width, float height,
                  float alpha, float uiScale, float time, float yaw, float pitch) {
        this.graphics = graphics;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.alpha = alpha;
        this.uiScale = uiScale;
        this.time = time;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    // -------------------------------------------------------------- common chrome

    public WLGraphics2D graphics() {
        return graphics;
    }

    public float x() {
        return x;
    }

    public float y() {
        return y;
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    public float alpha() {
        return alpha;
    }

    public float uiScale() {
        return uiScale;
    }

    /** Animation clock for the frame. */
    public float time() {
        return time;
    }

    // -------------------------------------------------------------- camera

    /** Screen pixels per world block, so geometry can be sized in pixels rather than blocks. */
    public float pixelsPerBlock() {
        return scale;
    }

    // -------------------------------------------------------------- chrome

    public int labelColor() {
        return Theme.get().label();
    }

    public float textWidth(String text, float size) {
        return Fonts.SFPRO_DISPLAY.width(text, size);
    }

    public void text(String text, float x, float baseline, float size, int color) {
        Fonts.SFPRO_DISPLAY.extract(graphics, text, x, Fonts.SFPRO_DISPLAY.topForBaseline(baseline, size), size, QuadBatch.fade(color, alpha));
    }

    public void centeredText(String text, float centerX, float baseline, float size, int color) {
        text(text, centerX - textWidth(text, size) / 2f, baseline, size, color);
    }

    /** Draw a texture region scaled to the given rectangle, faded by the pane's alpha. */
    public void blit(Identifier texture, float x, float y, float width, float height,
                     float u0, float v0, float u1, float v1, int color) {
        graphics.blitUv(texture, x, y, width, height, u0, v0, u1, v1, QuadBatch.fade(color, alpha));
    }

    // -------------------------------------------------------------- header toggles

    /**
     * A toggle button in the pane's header, placed to the left of the toggles added before it.
     * Whether it is shown as on is the caller's decision.
     */
    public void toggle(String itemId, boolean on, Runnable action) {
        float size = TOGGLE_SIZE * uiScale;
        float margin = TOGGLE_MARGIN * uiScale;
        // Each earlier toggle pushes this one a size plus a margin further left. At uiScale 1 the
        // first sits 26 units in from the pane's right edge and the second 52.
        float x = this.x + width - margin - size - toggles.size() * (size + margin);
        toggles.add(new Toggle(x, y + margin, size, itemId, on, action));
    }

    public List<Toggle> toggles() {
        // A copy, so callers cannot add to or reorder the recorded toggles.
        return List.copyOf(toggles);
    }

    // -------------------------------------------------------------- world geometry

    /** Fit the camera to an axis-aligned box so its bounding sphere fits the pane. */
    public void frame(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        // Points are stored raw and only projected on flush, so the centre and scale in force at
        // flush apply to everything recorded.
        centerX = (minX + maxX) / 2f;
        centerY = (minY + maxY) / 2f;
        centerZ = (minZ + maxZ) / 2f;
        float dx = maxX - minX;
        float dy = maxY - minY;
        float dz = maxZ - minZ;
        // Fit the bounding sphere, not the box's largest side, so any rotation stays in view.
        float diagonal = 0.5f * (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // For example, a 1 x 2 x 2 box gives a half-diagonal of 1.5, and in a 200 x 100 pane that
        // is 100 * 0.42 / 1.5 = 28 pixels per block. The 0.001 floor keeps a zero-size box from
        // dividing by zero.
        scale = Math.min(width, height) * FRAME_FILL / Math.max(0.001f, diagonal);
    }

    public void line(float x1, float y1, float z1, float x2, float y2, float z2, int color1, int color2, float lineWidth) {
        lines.add(new Line(new float[]{x1, y1, z1}, new float[]{x2, y2, z2}, color1, color2, lineWidth));
    }

    /**
     * The entity drawn at the scene's origin on the next {@link #flush}, through the same view
     * rotation as the rest of the scene.
     */
    public void entity(Entity entity) {
        // Replaces any entity recorded earlier, so only one is drawn per flush.
        this.entity = entity;
    }

    // -------------------------------------------------------------- the solid

    /**
     * A world-space quad, corners in order, one colour per corner. It is drawn behind the
     * entity when the entity's box hides its centre, in front otherwise.
     */
    public void quad(float x1, float y1, float z1, int color1,
                     float x2, float y2, float z2, int color2,
                     float x3, float y3, float z3, int color3,
                     float x4, float y4, float z4, int color4) {
        faces.add(new Face(
                new float[]{x1, y1, z1, x2, y2, z2, x3, y3, z3, x4, y4, z4},
                new int[]{color1, color2, color3, color4}));
    }

    /**
     * A box's twelve edges: bottom edges in {@code color1}, top edges in {@code color2}, and
     * the vertical edges blending from one to the other.
     */
    public void box(float minX, float minY, float minZ, float maxX, float maxY, float maxZ,
                    int color1, int color2, float lineWidth) {
        line(minX, minY, minZ, maxX, minY, minZ, color1, color1, lineWidth);
        line(maxX, minY, minZ, maxX, minY, maxZ, color1, color1, lineWidth);
        line(maxX, minY, maxZ, minX, minY, maxZ, color1, color1, lineWidth);
        line(minX, minY, maxZ, minX, minY, minZ, color1, color1, lineWidth);
        line(minX, maxY, minZ, maxX, maxY, minZ, color2, color2, lineWidth);
        line(maxX, maxY, minZ, maxX, maxY, maxZ, color2, color2, lineWidth);
        line(maxX, maxY, maxZ, minX, maxY, maxZ, color2, color2, lineWidth);
        line(minX, maxY, maxZ, minX, maxY, minZ, color2, color2, lineWidth);
        line(minX, minY, minZ, minX, maxY, minZ, color1, color2, lineWidth);
        line(maxX, minY, minZ, maxX, maxY, minZ, color1, color2, lineWidth);
        line(maxX, minY, maxZ, maxX, maxY, maxZ, color1, color2, lineWidth);
        line(minX, minY, maxZ, minX, maxY, maxZ, color1, color2, lineWidth);
    }

    /**
     * A solid box's six faces, each as one quad, bottom/top at {@code color1}/{@code color2}
     * by the same rule {@link #box} uses for its edges.
     */
    public void filledBox(float minX, float minY, float minZ, float maxX, float maxY, float maxZ,
                    int color1, int color2) {
        quad(minX, minY, minZ, color1, maxX, minY, minZ, color1, maxX, minY, maxZ, color1, minX, minY, maxZ, color1); // bottom
        quad(minX, maxY, minZ, color2, minX, maxY, maxZ, color2, maxX, maxY, maxZ, color2, maxX, maxY, minZ, color2); // top
        quad(minX, minY, minZ, color1, minX, maxY, minZ, color2, maxX, maxY, minZ, color2, maxX, minY, minZ, color1); // north
        quad(minX, minY, maxZ, color1, maxX, minY, maxZ, color1, maxX, maxY, maxZ, color2, minX, maxY, maxZ, color2); // south
        quad(minX, minY, minZ, color1, minX, minY, maxZ, color1, minX, maxY, maxZ, color2, minX, maxY, minZ, color2); // west
        quad(maxX, minY, minZ, color1, maxX, maxY, minZ, color2, maxX, maxY, maxZ, color2, maxX, minY, maxZ, color1); // east
    }

    /** Draw an item icon of the given size centred on {@code centerX}, {@code centerY}. */
    public void item(ItemStack stack, float centerX, float centerY, float size) {
        // Settle the recorded scene first so the icon is drawn on top of it.
        flush();
        // A size of 24 gives a scale of 1.5 on the 16-pixel item.
        float itemScale = size / (float) PreviewCanvas.ITEM_PIXELS;
        graphics.pose().pushMatrix();
        // Translate before scaling so the scale applies about the icon's top-left corner, not the
        // pane origin.
        graphics.pose().translate(centerX - size / 2f, centerY - size / 2f);
        graphics.pose().scale(itemScale, itemScale);
        graphics.item(stack, 0, 0);
        graphics.pose().popMatrix();
    }

    /**
     * Submit the recorded scene in painter's order: geometry hidden by the entity, then the
     * entity, then the geometry in front of it. Clears what was recorded.
     */
    public void flush() {
        // The entity is taken and cleared before drawing, so a failed render does not leave it to
        // be drawn again on the next flush.
        Entity drawn = entity;
        entity = null;
        Occluder occluder = drawn == null ? null : occluder(drawn);
        List<Quad> behind = new ArrayList<>();
        List<Quad> front = new ArrayList<>();
        for (Face face : faces) {
            addFace(face, occluder, behind, front);
        }
        for (Line line : lines) {
            addLine(line, occluder, behind, front);
        }
        // Cleared before submitting, so the next flush starts from an empty scene.
        faces.clear();
        lines.clear();
        // Larger depth is nearer the viewer, so an ascending sort draws nearer quads later, over
        // farther ones. Each list is sorted separately, so every behind quad still comes before
        // the entity.
        behind.sort(Comparator.comparingDouble(Quad::depth));
        front.sort(Comparator.comparingDouble(Quad::depth));
        submit(behind);
        if (drawn != null) {
            // pi turns "+Y up" into render space (+Y down).
            Quaternionf rotation = new Quaternionf().rotateX((float) Math.PI + pitch).rotateY(yaw);
            // The scene is projected around its centre while the entity sits at the origin, so the
            // entity is shifted by the rotated negative centre to land where the projected
            // geometry does.
            Vector3f translation = rotation.transform(new Vector3f(-centerX, -centerY, -centerZ));
            try {
                WalksyLib.getInstance().getPreviewEntities().render(graphics, drawn,
                        this.x + width / 2f, this.y + height / 2f, scale, translation, rotation,
                        this.x, this.y, width, height, alpha);
            } catch (RuntimeException broken) {
                // Drop the broken instance from the cache.
                WalksyLib.getInstance().getPreviewEntities().forget(drawn);
            }
        }
        submit(front);
    }

    private void addFace(Face face, @Nullable Occluder occluder, List<Quad> behind, List<Quad> front) {
        float[] c = face.corners();
        float[] points = new float[8];
        float depth = 0f;
        for (int i = 0; i < 4; i++) {
            float[] projected = project(c[i * 3], c[i * 3 + 1], c[i * 3 + 2]);
            points[i * 2] = projected[0];
            points[i * 2 + 1] = projected[1];
            // The mean of the four corner depths, used as the face's sort key.
            depth += projected[2] / 4f;
        }
        // A face is behind the entity when its centre is.
        boolean hidden = occluder != null && occluder.hides(
                (c[0] + c[3] + c[6] + c[9]) / 4f,
                (c[1] + c[4] + c[7] + c[10]) / 4f,
                (c[2] + c[5] + c[8] + c[11]) / 4f);
        (hidden ? behind : front).add(new Quad(points, face.colors(), depth));
    }

    /**
     * Split a line into runs of samples that are all hidden or all visible, each run going to
     * the matching list.
     */
    private void addLine(Line line, @Nullable Occluder occluder, List<Quad> behind, List<Quad> front) {
        // With no entity there is nothing to hide behind, so the whole line goes in front.
        if (occluder == null) {
            addSegment(line, 0f, 1f, front);
            return;
        }
        float runStart = 0f;
        // Samples sit at interval midpoints, (step + 0.5) / 24, while run boundaries fall on
        // interval edges, step / 24. A change seen at step 5 splits the line at t = 5/24.
        boolean runHidden = hidden(line, occluder, 0.5f / OCCLUSION_STEPS);
        for (int step = 1; step < OCCLUSION_STEPS; step++) {
            boolean hidden = hidden(line, occluder, (step + 0.5f) / OCCLUSION_STEPS);
            if (hidden != runHidden) {
                float runEnd = step / (float) OCCLUSION_STEPS;
                addSegment(line, runStart, runEnd, runHidden ? behind : front);
                runStart = runEnd;
                runHidden = hidden;
            }
        }
        addSegment(line, runStart, 1f, runHidden ? behind : front);
    }

    private static boolean hidden(Line line, Occluder occluder, float t) {
        float[] a = line.from();
        float[] b = line.to();
        return occluder.hides(a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t, a[2] + (b[2] - a[2]) * t);
    }

    /** The screen quad for one run of a line, endpoints carrying the line's colour there. */
    private void addSegment(Line line, float t0, float t1, List<Quad> target) {
        float[] from = line.from();
        float[] to = line.to();
        float[] start = project(from[0], from[1], from[2]);
        float[] end = project(to[0], to[1], to[2]);
        float dx = end[0] - start[0];
        float dy = end[1] - start[1];
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        // This is measured on the whole projected line, so a line seen end-on is dropped with all
        // its runs. It also keeps the divisions by length below finite.
        if (length < 1e-4f) {
            return;
        }

        // Line width is relative to the window height, converted to device pixels and then
        // back to the pose's units.
        float devicePixels = devicePixels();
        // For example, a pane 200 high, 2 device pixels per unit and a window 800 high give 0.5,
        // so a width of 4 becomes 2 device pixels and a half-thickness of 0.5 units. The floor of
        // 1 guards a zero window height.
        float windowScale = this.height * devicePixels
                / Math.max(1, Minecraft.getInstance().getWindow().getHeight());
        float thickness = Math.max(MIN_LINE_PIXELS, line.width() * windowScale);
        float half = thickness * 0.5f / devicePixels;
        // This is the unit direction times the half-thickness. Its perpendicular (-uy, ux) offsets
        // the quad's two long edges to either side of the line.
        float ux = dx / length * half;
        float uy = dy / length * half;
        // Only the line's true ends get a half-width cap; interior run boundaries stay exact
        // so neighbouring runs do not overlap.
        float overdraw0 = t0 <= 0f ? 1f : 0f;
        float overdraw1 = t1 >= 1f ? 1f : 0f;
        // Interpolating the projected endpoints is exact because project is linear in the point:
        // rotation and scale, no perspective.
        float ax = start[0] + (end[0] - start[0]) * t0 - ux * overdraw0;
        float ay = start[1] + (end[1] - start[1]) * t0 - uy * overdraw0;
        float bx = start[0] + (end[0] - start[0]) * t1 + ux * overdraw1;
        float by = start[1] + (end[1] - start[1]) * t1 + uy * overdraw1;
        // The depth at the run's midpoint, plus the bias that puts it ahead of coplanar faces.
        float depth = start[2] + (end[2] - start[2]) * (t0 + t1) / 2f + LINE_DEPTH_BIAS;
        int colorA = ColorUtils.lerpColor(line.fromColor(), line.toColor(), t0);
        int colorB = ColorUtils.lerpColor(line.fromColor(), line.toColor(), t1);
        target.add(new Quad(new float[]{ax - uy, ay + ux, bx - uy, by + ux, bx + uy, by - ux, ax + uy, ay - ux},
                new int[]{colorA, colorB, colorB, colorA}, depth));
    }

    /** The entity's bounding box in the entity's own frame, seen from the viewer's direction. */
    private Occluder occluder(Entity entity) {
        // The entity is drawn at the scene origin, so its box is moved into its own frame to
        // match.
        AABB box = entity.getBoundingBox().move(-entity.getX(), -entity.getY(), -entity.getZ());

        double extent = Math.max(box.getXsize(), Math.max(box.getYsize(), box.getZsize()));
        // For an entity 2 blocks long on its largest side the slack is 0.002. Below one block it
        // stays at 0.001.
        float bias = OCCLUSION_EPSILON * Math.max(1f, (float) extent);

        // Direction toward the viewer, in model space.
        Vector3f toViewer = new Quaternionf().rotateX(pitch).rotateY(yaw).conjugate()
                .transform(new Vector3f(0f, 0f, 1f));
        return new Occluder(box, toViewer, bias);
    }

    /** Submit a batch of projected quads, clipped to the pane and the active scissor. */
    private void submit(List<Quad> batch) {
        if (batch.isEmpty()) {
            return;
        }
        // The pane's box in posed space, intersected with the current scissor.
        Matrix3x2f pose = new Matrix3x2f(graphics.pose());
        // Floor and ceil round outward, so the clip covers every pixel the pane partly covers.
        WLRect area = new WLRect((int) Math.floor(this.x), (int) Math.floor(this.y),
                (int) Math.ceil(this.width), (int) Math.ceil(this.height)).transformMaxBounds(pose);
        WLRect clip = WLRect.clipped(area, graphics.scissor());
        // No part of the pane is inside the scissor, so nothing is drawn.
        if (clip == null) {
            return;
        }
        graphics.submit(new QuadBatch(pose, List.copyOf(batch), alpha, clip));
    }

    /**
     * Device pixels per unit at the current pose: the logical-to-device factor times the
     * pose's own scale, clamped to guard the divisions that use it.
     */
    private float devicePixels() {
        Matrix3x2fc pose = graphics.pose();
        // Only the pose's x axis is measured, so the result describes a pose that scales both axes
        // alike.
        float poseScale = (float) Math.sqrt(pose.m00() * pose.m00() + pose.m01() * pose.m01());
        return Math.max(0.001f, DevicePixels.perLogicalX() * poseScale);
    }

    /** Yaw is about +Y and pitch about the resulting +X. Returns screen x, screen y and depth. */
    private float[] project(float px, float py, float pz) {
        float lx = px - centerX;
        float ly = py - centerY;
        float lz = pz - centerZ;

        float cosYaw = (float) Math.cos(yaw);
        float sinYaw = (float) Math.sin(yaw);
        // At yaw 0 and pitch 0, x and y pass through and depth is z, so +Z faces the viewer. At
        // yaw pi/2 a point on +X lands at the centre with depth -1.
        float rx = lx * cosYaw + lz * sinYaw;
        float rz = -lx * sinYaw + lz * cosYaw;

        float cosPitch = (float) Math.cos(pitch);
        float sinPitch = (float) Math.sin(pitch);
        float ry = ly * cosPitch - rz * sinPitch;
        float depth = ly * sinPitch + rz * cosPitch;

        // Screen y is subtracted because world +Y is up and screen +Y is down.
        return new float[]{x + width / 2f + rx * scale, y + height / 2f - ry * scale, depth};
    }

    /** The entity's box, tested against a ray from a point toward the viewer. */
    private record Occluder(AABB box, Vector3f toViewer, float epsilon) {
        private boolean hides(float px, float py, float pz) {
            float[] point = {px, py, pz};
            float[] direction = {toViewer.x(), toViewer.y(), toViewer.z()};
            double[] min = {box.minX, box.minY, box.minZ};
            double[] max = {box.maxX, box.maxY, box.maxZ};

            // Slab test: the point is hidden if the ray toward the viewer passes through the
            // box for more than epsilon.
            float enter = 0f;
            // Enter starts at 0, so only the part of the ray from the point toward the viewer
            // counts. A point inside the box is hidden when its exit lies beyond epsilon.
            float exit = Float.POSITIVE_INFINITY;
            for (int axis = 0; axis < 3; axis++) {
                // toViewer is a rotated unit vector, so at least one axis is not parallel and exit
                // always ends up finite.
                if (Math.abs(direction[axis]) < 1e-6f) {
                    if (point[axis] < min[axis] - epsilon || point[axis] > max[axis] + epsilon) {
                        return false; // parallel to this slab, and already clear of it
                    }
                    continue;
                }
                float near = (float) ((min[axis] - point[axis]) / direction[axis]);
                float far = (float) ((max[axis] - point[axis]) / direction[axis]);
                enter = Math.max(enter, Math.min(near, far));
                exit = Math.min(exit, Math.max(near, far));
            }
            // Requiring more than epsilon of overlap keeps rays that only graze an edge, and
            // points lying on the box surface, from counting as hidden.
            return exit - enter > epsilon;
        }
    }

    /** A projected screen quad with one colour per corner and its mean depth. */
    private record Quad(float[] points, int[] colors, float depth) {}

    private record Line(float[] from, float[] to, int fromColor, int toColor, float width) {}

    private record Face(float[] corners, int[] colors) {}

    /** A pane-header button, as laid out when it was added. */
    public record Toggle(float x, float y, float size, String itemId, boolean on, Runnable action) {}

    /** Flat element drawing projected quads, faded by the pane's alpha. */
    private record QuadBatch(Matrix3x2fc pose, List<Quad> quads, float alpha, @Nullable WLRect scissorArea)
            implements WLElement {
        @Override
        public WLElementKind kind() {
            return WLElementKind.FLAT;
        }

        @Override
        public @Nullable WLRect bounds() {
            // The bounds are the clip rectangle, not the extent of the quads.
            return scissorArea;
        }

        @Override
        public void emit(WLVertexSink sink) {
            for (Quad quad : quads) {
                for (int i = 0; i < 4; i++) {
                    // Corners are emitted in stored order, which matches the order addFace and
                    // addSegment write them.
                    sink.posed(pose, quad.points()[i * 2], quad.points()[i * 2 + 1])
                            .color(fade(quad.colors()[i], alpha));
                }
            }
        }

        /** Scale an ARGB colour's alpha channel. */
        private static int fade(int argb, float alpha) {
            // An alpha of 1 or more returns the colour unchanged.
            if (alpha >= 1f) {
                return argb;
            }
            // Only the top byte is scaled: at alpha 0.5 an opaque 0xFF becomes 128, and RGB is
            // untouched.
            return Math.round((argb >>> 24 & 0xff) * alpha) << 24 | argb & 0xffffff;
        }

        @Override
        public @Nullable WLRect scissorArea() {
            return scissorArea;
        }
    }
}
