/*
 * Replaces the private static `device` field of RenderSystem, by reflection, with a GpuDevice
 * whose single CommandEncoder appends every render pass it creates to PASSES. Tests call install
 * ahead of TestGame.start. To see what an action drew, they note PASSES.size() beforehand and
 * afterwards read drawsSince or a subList from that mark. Passing `null` to Field.set only works
 * because the field is static.
 */
package main.walksy.lib.core.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.function.Supplier;

/** Swaps in, before first use, a stand-in GPU device whose encoder keeps every render pass it opens. */
public final class RecordedPasses {
    /**
     * Never cleared, so indices are positions in the whole run's pass history. Callers keep a mark
     * taken from size() instead of resetting the list.
     */
    public static final List<RenderPass> PASSES = new ArrayList<>();

    private RecordedPasses() {
    }

    public static void install() throws ReflectiveOperationException {
        Field device = RenderSystem.class.getDeclaredField("device");
        device.setAccessible(true);
        device.set(null, new GpuDevice() {
            // One encoder per device, so every createCommandEncoder call hands out this same
            // recording instance.
            private final CommandEncoder encoder = new CommandEncoder(this) {
                @Override
                public RenderPass createRenderPass(Supplier<String> label, GpuTextureView color, OptionalInt clear,
                                                   GpuTextureView depth, OptionalDouble clearDepth) {
                    // The pass is built as usual and only then recorded, so PASSES keeps creation
                    // order.
                    RenderPass pass = super.createRenderPass(label, color, clear, depth, clearDepth);
                    PASSES.add(pass);
                    return pass;
                }
            };

            @Override
            public CommandEncoder createCommandEncoder() {
                return this.encoder;
            }
        });
    }

    /** The draws of the passes opened since the {@code from}-th, in order. */
    public static List<RenderPass.Draw> drawsSince(int from) {
        List<RenderPass.Draw> draws = new ArrayList<>();
        // `from` must lie in 0..size or subList throws IndexOutOfBoundsException. `from == size`
        // yields an empty list.
        for (RenderPass pass : PASSES.subList(from, PASSES.size())) {
            draws.addAll(pass.draws());
        }
        return draws;
    }

    /** The vertices an indexed quad draw reads, {@code stride} bytes each, in native order. */
    public static ByteBuffer vertices(RenderPass.Draw draw, int stride) {
        // Indexed quads use 6 indices for 4 vertices. For example, count 42 is 7 quads, or 28
        // vertices, which at stride 16 is 448 bytes starting at baseVertex*16. The long casts keep
        // the byte offset from overflowing int, and the native order makes getFloat read the
        // values correctly.
        return draw.vertexBuffers().get(0).view((long) draw.baseVertex() * stride, (long) draw.count() / 6 * 4 * stride)
            .order(ByteOrder.nativeOrder());
    }
}
