// Stand-in for net.minecraft.network.codec.StreamCodec, the part the mod calls (see README: stubs/).
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
}
