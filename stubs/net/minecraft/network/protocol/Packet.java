// Stand-in for net.minecraft.network.protocol.Packet, the part the mod calls (see README: stubs/).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
