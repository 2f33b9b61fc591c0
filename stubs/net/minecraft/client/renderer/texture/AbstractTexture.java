// Stand-in for net.minecraft.client.renderer.texture.AbstractTexture, the part the mod calls (see README: stubs/).
package net.minecraft.client.renderer.texture;

/** A texture the texture manager holds. */
public abstract class AbstractTexture implements AutoCloseable {
    @Override
    public void close() {}
}
