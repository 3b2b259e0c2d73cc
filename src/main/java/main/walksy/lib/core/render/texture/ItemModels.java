package main.walksy.lib.core.render.texture;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import main.walksy.lib.api.config.value.ItemSpec;
import main.walksy.lib.core.gui.modal.PopoverHost;
import main.walksy.lib.core.render.DevicePixels;
import main.walksy.lib.core.render.GuiContext;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.element.WLBlitRenderState;
import main.walksy.lib.core.render.element.WLElement;
import main.walksy.lib.core.render.element.WLElementKind;
import main.walksy.lib.core.render.element.WLRect;
import main.walksy.lib.core.render.gpu.WLTexture;
import main.walksy.lib.core.utils.ColorUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.render.GuiItemAtlas;
import net.minecraft.client.renderer.item.TrackingItemStackRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;

/**
 * Item rendering. Opaque items outside the content strata are drawn immediately
 * through vanilla's item pass; faded items, and items drawn while a content
 * stratum is active, are queued and later emitted from the GUI item atlas as
 * {@link WLBlitRenderState}s.
 */
public final class ItemModels {

    private ItemModels() {
    }

    /** The size an item is laid out at before being scaled to the requested size. */
    public static final float NATIVE_SIZE = 16.0f;

    /**
     * Cache of stacks by item id. Empty stacks are never kept (see below), so an id that resolved
     * to nothing is resolved again on the next call.
     */
    private static final Map<String, ItemStack> PLAIN_STACKS = new HashMap<>();

    /** Item draws queued for {@link #flushFaded}. */
    private static final List<Faded> FADED = new ArrayList<>();
    /**
     * Render states for {@link #FADED}, memoised by key -- {@code updateForTopItem}
     * is the expensive part of building one. Cleared wholesale once it grows past
     * 512 entries.
     */
    private static final Map<String, TrackingItemStackRenderState> RENDER_STATES = new HashMap<>();
    /**
     * The largest device-pixel item size requested since the last
     * {@link #demandedAtlasSlotSize} call. Zero until something demands.
     */
    private static int demandedSlotPx = 0;
    /**
     * The slot size last reported, compared against the quantised demand so a
     * change is reported on both growth and shrinking.
     */
    private static int liveSlotPx = 0;
    /** Upper bound for the quantised atlas slot size. */
    private static final int MAX_SLOT_PX = 256;

    /**
     * Draws the stack for {@code itemId} at full opacity.
     *
     * @return whether the stack drew or was queued.
     */
    public static boolean extractPlain(WLGraphics2D graphics, String itemId, float x, float y, float size, int layer) {
        return extractPlain(graphics, itemId, x, y, size, layer, 1.0f);
    }

    /**
     * Draws the stack for {@code itemId}. Opaque draws outside the content strata
     * go straight through vanilla's item pass; everything else is queued.
     *
     * @return whether the stack drew or was queued.
     */
    public static boolean extractPlain(WLGraphics2D graphics, String itemId, float x, float y, float size, int layer, float alpha) {
        // Near-zero opacity draws nothing and reports false, so the caller sees it the same as an
        // item that failed.
        if (itemId == null || alpha <= 0.004f) {
            return false;
        }
        ItemStack stack = PLAIN_STACKS.computeIfAbsent(itemId,
                id -> new ItemSpec(id).toItemStack());
        if (stack.isEmpty()) {
            // Dropping the empty result means a later call builds the stack again instead of
            // returning a cached empty one.
            PLAIN_STACKS.remove(itemId);
            return false;
        }
        // Written as a negation so a NaN alpha also takes the opaque direct path. Only full
        // opacity outside every content stratum goes straight through vanilla's item pass.
        if (currentChannel() == Channel.DIRECT && !(alpha < 0.999f)) {
            // A direct draw under a popover panel is skipped outright, not queued.
            if (PopoverHost.anyPanelIntersects(x, y, x + size, y + size, layer)) {
                return false;
            }
            demand(graphics, size);
            extractStack(graphics, stack, x, y, size);
            return true;
        }
        // The "plain#" prefix keeps these keys apart from signatureOf keys, so a bare id never
        // shares a render state with a spec's id#damage#enchantments key.
        return queue(graphics, "plain#" + itemId, stack, x, y, size, layer, alpha, List.of());
    }

    /**
     * Draws a held item stack at {@code (x, y)} at {@code size} logical px,
     * unless a popover panel covers that area.
     *
     * @return whether it drew.
     */
    public static boolean extract(WLGraphics2D graphics, ItemSpec spec, float x, float y, float size, int layer) {
        if (spec == null) {
            return false;
        }
        ItemStack stack = spec.toItemStack();
        if (stack.isEmpty()) {
            return false;
        }
        if (PopoverHost.anyPanelIntersects(x, y, x + size, y + size, layer)) {
            return false;
        }
        demand(graphics, size);
        extractStack(graphics, stack, x, y, size);
        return true;
    }

    /**
     * Draws an item row: vanilla item pass when opaque outside the content
     * strata, the queued path otherwise, and the list icon plus hand-drawn
     * decorations (via {@link ListIcons#extractItem}) when neither worked.
     */
    public static void extractOrFallback(WLGraphics2D graphics, ItemSpec spec, float x, float y, float size, int layer, float alpha) {
        if (alpha <= 0.004f) {
            return;
        }
        // If extract fails because a panel covers the area, queueFaded and the check below both
        // see the same cover, so nothing is drawn at all.
        if (alpha >= 0.999f && currentChannel() == Channel.DIRECT && extract(graphics, spec, x, y, size, layer)) {
            return;
        }
        // Full-opacity items inside a content stratum reach here directly and join the queue.
        if (queueFaded(graphics, spec, x, y, size, layer, alpha)) {
            return;
        }
        // The fallback icon honours the same popover cover rule as the direct path.
        if (currentChannel() == Channel.DIRECT && PopoverHost.anyPanelIntersects(x, y, x + size, y + size, layer)) {
            return;
        }
        String itemId = spec == null ? null : spec.getItemId();
        ListIcons.extractItem(graphics, itemId, x, y, size, alpha);
        extractDecorations(graphics, spec, x, y, size, alpha);
    }

    /**
     * {@link #extractOrFallback} for an explicit opacity. At full opacity this is
     * exactly {@link #extractOrFallback}; below that the item joins
     * {@link #FADED}'s queued path.
     *
     * @param alpha opacity; {@code <= 0.004} draws nothing.
     */
    public static void extractFaded(WLGraphics2D graphics, ItemSpec spec, float x, float y, float size, int layer, float alpha) {
        if (alpha >= 0.999f) {
            extractOrFallback(graphics, spec, x, y, size, layer, alpha);
            return;
        }
        if (alpha <= 0.004f || spec == null) {
            return;
        }
        if (queueFaded(graphics, spec, x, y, size, layer, alpha)) {
            return;
        }
        if (currentChannel() == Channel.DIRECT && PopoverHost.anyPanelIntersects(x, y, x + size, y + size, layer)) {
            return;
        }
        ListIcons.extractItem(graphics, spec.getItemId(), x, y, size, alpha);
        extractDecorations(graphics, spec, x, y, size, alpha);
    }

    /**
     * Draws the durability bar and stack count the way vanilla lays them out on a
     * 16-unit item, faded by {@code alpha}.
     */
    private static void extractDecorations(WLGraphics2D graphics, ItemSpec spec, float x, float y, float size, float alpha) {
        if (!hasDecorations(spec) || alpha <= 0.004f) {
            return;
        }
        // Same two conditions as hasDecorations, which has already returned early when both are
        // false.
        boolean damaged = spec.isDamageable() && spec.getDamage() > 0;
        boolean counted = spec.getCount() > 1;
        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(x, y);
        pose.scale(size / NATIVE_SIZE, size / NATIVE_SIZE);
        try {
            if (damaged) {
                int maxDamage = spec.maxDamage();
                // Clamped to 1 so a zero max damage can't divide by zero; durability is clamped
                // too, for damage above max.
                int max = Math.max(1, maxDamage);
                float durability = Math.max(0.0f, Math.min(1.0f, (float) (max - spec.getDamage()) / max));
                // Worked example: max 100, damage 25 gives durability 0.75, a bar of round(9.75) =
                // 10 of 13 units, and hue 0.25. Hue runs from 0 (red, broken) to 1/3 (green,
                // full).
                int barLength = Math.round(durability * 13.0f);
                int barColour = 0xFF000000 | Mth.hsvToRgb(durability / 3.0f, 1.0f, 1.0f) & 0x00FFFFFF;
                // The black backing spans the full 13 units and is two tall; the coloured bar
                // covers only its top row.
                graphics.fill(2.0f, 13.0f, 15.0f, 15.0f, ColorUtils.withAlpha(0xFF000000, alpha), null);
                graphics.fill(2.0f, 13.0f, 2.0f + barLength, 14.0f, ColorUtils.withAlpha(barColour, alpha), null);
            }
            if (counted) {
                String count = String.valueOf(spec.getCount());
                // Right-aligned so the text ends at 17 units, one unit past the item's right edge,
                // with its top 9 units down.
                VanillaFont.extract(graphics, count, 17.0f - VanillaFont.width(count), 9.0f, ColorUtils.withAlpha(0xFFFFFFFF, alpha), true);
            }
        } finally {
            // The pop sits in finally so a throwing draw can't leave the pose pushed.
            pose.popMatrix();
        }
    }

    private static boolean hasDecorations(ItemSpec spec) {
        return spec != null && (spec.getCount() > 1 || (spec.isDamageable() && spec.getDamage() > 0));
    }

    /**
     * One queued item draw. Kept on the channel that accepted it so flushing never
     * reclassifies between direct, row, popover, and top strata.
     *
     * @param channel      destination captured when queued.
     * @param decorations  pre-captured durability and count elements, pose baked.
     */
    private record Faded(
            TrackingItemStackRenderState state,
            Matrix3x2f pose,
            float x,
            float y,
            float size,
            int tint,
            WLRect scissor,
            Channel channel,
            List<WLElement> decorations
    ) {
    }

    /**
     * Records the device-pixel size this draw needs, taking the pose's scale into
     * account when the pose is axis-aligned.
     */
    private static void demand(WLGraphics2D graphics, float size) {
        Matrix3x2f m = graphics.pose();
        // A rotated or skewed pose counts as scale 1. Example: size 16, pose scale 2, 1.5 device
        // px per logical px demands 48.
        float scale = DevicePixels.isAxisAligned(m) ? Math.max(Math.abs(m.m00()), Math.abs(m.m11())) : 1.0f;
        float sorts = size * scale * Math.max(DevicePixels.perLogicalX(), DevicePixels.perLogicalY());
        // Keeps the largest demand since the last demandedAtlasSlotSize call; demands only grow
        // until then.
        demandedSlotPx = Math.max(demandedSlotPx, Math.round(sorts));
    }

    /**
     * Rounds a demand up to a power of two, starting at 16 and capped at
     * {@link #MAX_SLOT_PX}; zero for no demand.
     */
    private static int quantise(int wanted) {
        if (wanted <= 0) {
            return 0;
        }
        // Examples: 1..16 gives 16, 48 gives 64, 300 is capped at 256.
        int step = 16;
        while (step < wanted && step < MAX_SLOT_PX) {
            step <<= 1;
        }
        return step;
    }

    /**
     * The quantised slot size items demanded since the last call. Clears the
     * demand and records the answer as the reported size.
     */
    public static int demandedAtlasSlotSize() {
        int px = quantise(demandedSlotPx);
        // Only this call clears the demand; consumeAtlasSlotSizeChanged leaves it accumulating.
        demandedSlotPx = 0;
        liveSlotPx = px;
        return px;
    }

    /**
     * Whether the quantised demand differs from the last reported size, recording
     * the new size when it does. A zero demand never reports a change.
     */
    public static boolean consumeAtlasSlotSizeChanged() {
        int px = quantise(demandedSlotPx);
        // Zero means nothing demanded since the last reset, which must not count as a shrink.
        if (px == 0 || px == liveSlotPx) {
            return false;
        }
        liveSlotPx = px;
        return true;
    }

    /**
     * Queues one item draw for the atlas path, keyed by item id, damage and
     * enchantments.
     *
     * @return false when there is no item to draw.
     */
    private static boolean queueFaded(WLGraphics2D graphics, ItemSpec spec, float x, float y, float size, int layer, float alpha) {
        if (spec == null) {
            return false;
        }
        // Checked before capturing decorations so a covered item does no capture work; queue
        // checks again.
        if (currentChannel() == Channel.DIRECT && PopoverHost.anyPanelIntersects(x, y, x + size, y + size, layer)) {
            return false;
        }
        ItemStack stack = spec.toItemStack();
        if (stack.isEmpty()) {
            return false;
        }
        // Capture the decorations now, with the current pose; flush emits them
        // after the item itself.
        List<WLElement> decorations;
        if (hasDecorations(spec)) {
            decorations = new ArrayList<>(4);
            // Records the decoration elements into the list under the current pose instead of
            // drawing them now.
            WLGraphics2D.capture(decorations, () -> extractDecorations(graphics, spec, x, y, size, alpha));
        } else {
            decorations = List.of();
        }
        return queue(graphics, signatureOf(spec), stack, x, y, size, layer, alpha, decorations);
    }

    /** Adds an item draw to {@link #FADED}, using the memoised render state for {@code key}. */
    private static boolean queue(WLGraphics2D graphics, String key, ItemStack stack, float x, float y, float size, int layer, float alpha, List<WLElement> decorations) {
        // Captured now; flush routes by this value even if the active stratum has changed by then.
        Channel channel = currentChannel();
        if (channel == Channel.DIRECT && PopoverHost.anyPanelIntersects(x, y, x + size, y + size, layer)) {
            return false;
        }
        TrackingItemStackRenderState state = renderStateFor(key, stack);
        if (state == null) {
            return false;
        }
        demand(graphics, size);
        // The pose is copied because the pose stack keeps changing after queuing; scissor is taken
        // as it stands now.
        FADED.add(new Faded(state, new Matrix3x2f(graphics.pose()),
                x, y, size, premultipliedTint(alpha), graphics.scissor(), channel, decorations));
        return true;
    }

    private static Channel currentChannel() {
        // Precedence is top, then popover, then any active stratum as a row, else direct.
        if (WLRenderSystem.contentStratum().isTopActive()) {
            return Channel.TOP;
        }
        if (WLRenderSystem.contentStratum().isPopoverActive()) {
            return Channel.POPOVER;
        }
        return WLRenderSystem.contentStratum().isActive() ? Channel.ROW : Channel.DIRECT;
    }

    private static String signatureOf(ItemSpec spec) {
        // Count is not part of the key, so stacks differing only in count share a render state;
        // count comes from the captured decorations.
        return spec.getItemId() + "#" + spec.getDamage() + "#" + spec.getEnchantments();
    }

    /** Memoised render state (see {@link #RENDER_STATES}); null when it can't be built. */
    private static TrackingItemStackRenderState renderStateFor(String key, ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        TrackingItemStackRenderState cached = RENDER_STATES.get(key);
        if (cached != null) {
            return cached;
        }
        try {
            TrackingItemStackRenderState state = new TrackingItemStackRenderState();
            Minecraft.getInstance().getItemModelResolver()
                    .updateForTopItem(state, stack, ItemDisplayContext.GUI, null, null, 0);
            // Cleared before inserting, so the map can briefly hold 513 entries. States already
            // queued in FADED keep their own references.
            if (RENDER_STATES.size() > 512) {
                RENDER_STATES.clear();
            }
            RENDER_STATES.put(key, state);
            return state;
        } catch (RuntimeException e) {
            // A failure is not memoised, so the same key is tried again on the next call.
            return null;
        }
    }

    /** Whether nothing is queued. */
    public static boolean noFadedQueued() {
        return FADED.isEmpty();
    }

    /**
     * @return {@code base} plus the model identity of every item queued this
     * frame; {@code base} itself when nothing is queued.
     */
    public static Set<Object> withFadedIdentities(Set<Object> base) {
        if (FADED.isEmpty()) {
            // The caller's set is returned as-is; otherwise a copy is extended and base is left
            // unmodified.
            return base;
        }
        Set<Object> out = new HashSet<>(base);
        for (Faded faded : FADED) {
            Object identity = faded.state().getModelIdentity();
            if (identity != null) {
                out.add(identity);
            }
        }
        return out;
    }

    /**
     * Looks up every queued item in the atlas and emits it as a
     * {@link WLBlitRenderState} on its channel, followed by the decorations of
     * the items that drew. The queue is always cleared.
     */
    public static void flushFaded(GuiItemAtlas atlas, GuiRenderState renderState) {
        if (FADED.isEmpty()) {
            return;
        }
        try {
            // Returning here still clears the queue in finally, so queued items are dropped, not
            // carried to the next frame.
            if (atlas == null || renderState == null) {
                return;
            }
            // Nearest filtering, matching the atlas slot sampled at its native texel grid.
            GpuSampler sampler = RenderSystem.getSamplerCache().getRepeat(FilterMode.NEAREST);
            List<Faded> emitted = new ArrayList<>(FADED.size());
            for (Faded faded : FADED) {
                GuiItemAtlas.SlotView slot;
                try {
                    // An item whose slot isn't available is skipped, and so are its decorations,
                    // since only emitted items reach the second loop.
                    slot = atlas.getOrUpdate(faded.state());
                } catch (RuntimeException notReady) {
                    continue;
                }
                if (slot == null) {
                    continue;
                }
                // Kind PREMULTIPLIED matches the tint built by premultipliedTint.
                emit(renderState, faded.channel(), new WLBlitRenderState(WLElementKind.PREMULTIPLIED,
                        WLTexture.wrap(slot.textureView(), sampler), faded.pose(),
                        faded.x(), faded.y(),
                        faded.x() + faded.size(), faded.y() + faded.size(),
                        slot.u0(), slot.u1(), slot.v0(), slot.v1(),
                        faded.tint(), faded.scissor()));
                emitted.add(faded);
            }
            // Decorations go out after every item in the queue, so within a channel they land
            // above all queued item blits.
            for (Faded faded : emitted) {
                for (WLElement decoration : faded.decorations()) {
                    emit(renderState, faded.channel(), decoration);
                }
            }
        } finally {
            // Always cleared, even when an emit throws.
            FADED.clear();
        }
    }

    /** Routes an element to the destination that originally accepted its item. */
    private static void emit(GuiRenderState renderState, Channel channel, WLElement element) {
        switch (channel) {
            case DIRECT -> renderState.addGuiElement(GuiContext.vanilla(element));
            case ROW -> WLRenderSystem.contentStratum().add(element);
            case POPOVER -> WLRenderSystem.contentStratum().addPopover(element);
            case TOP -> WLRenderSystem.contentStratum().addTop(element);
        }
    }

    /**
     * Draws a stack and its vanilla decorations, laid out at 16 units and scaled
     * to {@code size}.
     */
    private static void extractStack(WLGraphics2D graphics, ItemStack stack, float x, float y, float size) {
        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(x, y);
        pose.scale(size / NATIVE_SIZE, size / NATIVE_SIZE);
        // Drawn at the origin because the translate and scale above already place it.
        graphics.item(stack, 0, 0);
        graphics.itemDecorations(Minecraft.getInstance().font, stack, 0, 0);
        pose.popMatrix();
    }

    /** ARGB, alpha replicated into all four channels: the tint is premultiplied. */
    private static int premultipliedTint(float alpha) {
        // Example: alpha 0.5 gives a = 128 and tint 0x80808080, scaling colour and alpha alike as
        // premultiplied blending needs.
        int a = Math.round(255.0f * Math.max(0.0f, Math.min(1.0f, alpha)));
        return (a << 24) | (a << 16) | (a << 8) | a;
    }

    /** The destination an item was queued for, captured so flush can preserve it. */
    private enum Channel {
        DIRECT,
        ROW,
        POPOVER,
        TOP
    }
}
