// Stand-in for net.minecraft.server.network.ServerGamePacketListenerImpl, the part the mod calls (see README: stubs/).
package net.minecraft.server.network;

public class ServerGamePacketListenerImpl {
}
