// Host stand-in for Mojang's renderpearl com.mojang.renderpearl.api.textures.GpuTextureView: not the real class; only what WalksyLib calls.
package com.mojang.renderpearl.api.textures;

/** A view over mip levels of a texture. */
public class GpuTextureView implements AutoCloseable {
    private final GpuTexture texture;
    private final int baseMipLevel;
    private final int mipLevels;
    private boolean closed;

    public GpuTextureView(GpuTexture texture, int baseMipLevel, int mipLevels) {
        if (baseMipLevel < 0 || mipLevels < 1 || baseMipLevel + mipLevels > texture.getMipLevels()) {
            throw new IllegalArgumentException("Mip levels " + baseMipLevel + "+" + mipLevels + " outside " + texture);
        }
        this.texture = texture;
        this.baseMipLevel = baseMipLevel;
        this.mipLevels = mipLevels;
    }

    public GpuTexture texture() {
        return this.texture;
    }

    public int getWidth(int mipLevel) {
        return this.texture.getWidth(this.baseMipLevel + mipLevel);
    }

    public int getHeight(int mipLevel) {
        return this.texture.getHeight(this.baseMipLevel + mipLevel);
    }

    public boolean isClosed() {
        return this.closed;
    }

    @Override
    public void close() {
        this.closed = true;
    }

    @Override
    public String toString() {
        return "GpuTextureView[" + this.texture.getLabel() + ", mips " + this.baseMipLevel + "+" + this.mipLevels + "]";
    }
}
