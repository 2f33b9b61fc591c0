// Stand-in for net.minecraft.client.multiplayer.ClientPacketListener, the part the mod calls (see README: stubs/).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The local client's connection to the server (in the same process). It keeps the player list (TAB)
 * the server's player-info packets build, and hands commands to the server as the local player.
 */
public class ClientPacketListener {
    private final MinecraftServer server;
    private final GameProfile localProfile;
    private final Map<UUID, PlayerInfo> playerInfo = new LinkedHashMap<>();

    /** The list starts with the players online, as the join's first player-info packet brings them. */
    public ClientPacketListener(MinecraftServer server, GameProfile localProfile) {
        this.server = server;
        this.localProfile = localProfile;
        for (ServerPlayer sp : server.getPlayerList().getPlayers()) playerInfo.put(sp.getUUID(), new PlayerInfo(sp.getGameProfile()));
    }

    /** One entry per player in the list. */
    public Collection<PlayerInfo> getOnlinePlayers() {
        return new ArrayList<>(playerInfo.values());
    }

    /**
     * host: a player-info packet reached the client: players are added to or removed from the list,
     * and the level's copies of the players with them.
     */
    public void handlePlayerInfo(Packet<?> packet) {
        if (packet instanceof ClientboundPlayerInfoRemovePacket remove) remove.profileIds().forEach(playerInfo::remove);
        if (packet instanceof ClientboundPlayerInfoUpdatePacket update
                && update.actions().contains(ClientboundPlayerInfoUpdatePacket.Action.ADD_PLAYER)) {
            for (ClientboundPlayerInfoUpdatePacket.Entry e : update.entries()) {
                ServerPlayer sp = server.getPlayerList().getPlayer(e.profileId());
                if (sp != null) playerInfo.put(sp.getUUID(), new PlayerInfo(sp.getGameProfile()));
            }
        }
        Minecraft.getInstance().trackPlayers();
    }

    /** Runs the command (without its leading '/') on the server as the local player. */
    public void sendCommand(String command) {
        ServerPlayer sp = server.getPlayerList().getPlayer(localProfile.getId());
        // Runs at once here; Minecraft's client sends a command packet for the server to run.
        if (sp != null) server.getCommands().performPrefixedCommand(sp.createCommandSourceStack(), command);
    }
}
