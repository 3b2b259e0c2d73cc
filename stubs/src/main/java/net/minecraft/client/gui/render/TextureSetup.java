// Host stand-in for Minecraft's net.minecraft.client.gui.render.TextureSetup: not the real class; only what WalksyLib calls.
package net.minecraft.client.gui.render;

import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import org.jetbrains.annotations.Nullable;

/** Up to three textures (with samplers) a GUI element is drawn with. The accessor names are the game's, typo included. */
public record TextureSetup(
        @Nullable GpuTextureView texure0,
        @Nullable GpuTextureView texure1,
        @Nullable GpuTextureView texure2,
        @Nullable GpuSampler sampler0,
        @Nullable GpuSampler sampler1,
        @Nullable GpuSampler sampler2
) {
    private static final TextureSetup NO_TEXTURE = new TextureSetup(null, null, null, null, null, null);

    public static TextureSetup noTexture() {
        return NO_TEXTURE;
    }

    public static TextureSetup singleTexture(GpuTextureView texture, GpuSampler sampler) {
        return new TextureSetup(texture, null, null, sampler, null, null);
    }
}
