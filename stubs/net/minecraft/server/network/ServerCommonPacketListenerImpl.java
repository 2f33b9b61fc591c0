// Stand-in for net.minecraft.server.network.ServerCommonPacketListenerImpl, the part the mod calls (see README: stubs/).
package net.minecraft.server.network;

public class ServerCommonPacketListenerImpl {
}
