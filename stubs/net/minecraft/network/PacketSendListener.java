// Stand-in for net.minecraft.network.PacketSendListener, the part the mod calls (see README: stubs/).
package net.minecraft.network;

/** Passed along with a sent packet; the stand-in calls nothing on it. */
public interface PacketSendListener {
}
