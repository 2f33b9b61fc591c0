// Stand-in for net.minecraft.client.multiplayer.ClientPacketListener, the part the mod calls (see README: stubs/).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The local client's connection to the server (in the same process). It reads the player list
 * from the server and hands commands to it as the local player.
 */
public class ClientPacketListener {
    private final MinecraftServer server;
    private final GameProfile localProfile;

    public ClientPacketListener(MinecraftServer server, GameProfile localProfile) {
        this.server = server;
        this.localProfile = localProfile;
    }

    /** One entry per player online on the server. */
    public Collection<PlayerInfo> getOnlinePlayers() {
        Collection<PlayerInfo> out = new ArrayList<>();
        for (ServerPlayer sp : server.getPlayerList().getPlayers()) out.add(new PlayerInfo(sp.getGameProfile()));
        return out;
    }

    /** Runs the command (without its leading '/') on the server as the local player. */
    public void sendCommand(String command) {
        ServerPlayer sp = server.getPlayerList().getPlayer(localProfile.getId());
        if (sp != null) server.getCommands().performPrefixedCommand(sp.createCommandSourceStack(), command);
    }
}
