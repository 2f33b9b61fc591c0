// Stand-in for net.minecraft.server.network.ServerGamePacketListenerImpl, the part the mod calls (see README: stubs/).
package net.minecraft.server.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * A player's connection. Title and subtitle packets are printed as {@code [name] text}; player-info
 * packets reach the local client's player list; other packets have no client to reach here and are dropped.
 */
public class ServerGamePacketListenerImpl extends ServerCommonPacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        super(server);
        this.player = player;
    }

    @Override
    public void send(Packet<?> packet, PacketSendListener listener) {
        if (packet instanceof ClientboundSetTitleTextPacket title) player.print(title.text());
        else if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) player.print(subtitle.text());
        else if (packet instanceof ClientboundPlayerInfoUpdatePacket || packet instanceof ClientboundPlayerInfoRemovePacket) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null && mc.player.getUUID().equals(player.getUUID())) mc.getConnection().handlePlayerInfo(packet);
        }
    }

    /** Prints the reason, then the player leaves as on logout (the local client disconnects too). */
    @Override
    public void disconnect(Component reason) {
        if (player.hasDisconnected()) return;
        System.out.println("[" + player.getGameProfile().getName() + "] Disconnected: " + reason.getString());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.player.getUUID().equals(player.getUUID())) mc.disconnectLocal();
        server.getPlayerList().leave(player);
    }
}
