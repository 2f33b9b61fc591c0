// Stand-in for net.minecraft.network.PacketSendListener, the part the mod calls (see README: stubs/).
package net.minecraft.network;

public interface PacketSendListener {
}
