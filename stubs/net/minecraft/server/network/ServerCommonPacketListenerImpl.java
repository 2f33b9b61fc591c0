// Stand-in for net.minecraft.server.network.ServerCommonPacketListenerImpl, the part the mod calls (see README: stubs/).
package net.minecraft.server.network;

import net.minecraft.network.PacketSendListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;

/** The server end of a connection: what is sent to the client and the disconnect. */
public abstract class ServerCommonPacketListenerImpl {
    protected final MinecraftServer server;

    protected ServerCommonPacketListenerImpl(MinecraftServer server) {
        this.server = server;
    }

    public void send(Packet<?> packet) { send(packet, null); }

    public abstract void send(Packet<?> packet, PacketSendListener listener);

    public abstract void disconnect(Component reason);
}
