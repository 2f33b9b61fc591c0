// Stand-in for net.minecraft.network.codec.ByteBufCodecs, the part the mod calls (see README: stubs/).
package net.minecraft.network.codec;

/**
 * Empty here, unlike Minecraft's.
 */
public class ByteBufCodecs {
}
