// Stand-in for net.minecraft.network.protocol.Packet, the part the mod calls (see README: stubs/).
package net.minecraft.network.protocol;

/** A game packet; the stand-in ones only hold what they were given. */
public interface Packet<T> {
}
