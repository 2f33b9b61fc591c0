// Stand-in for net.minecraft.server.players.PlayerList, the part the mod calls (see README: stubs/).
package net.minecraft.server.players;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;

/** The players online (in join order), their op levels and the ban list. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, Integer> opLevels = new HashMap<>();
    private final UserBanList bans = new UserBanList();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() { return Collections.unmodifiableList(players); }

    /** The online player with that name (case ignored), or null. */
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer p : players) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    public int getPlayerCount() { return players.size(); }

    /** Sends the message to every player and prints it on the console. */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        System.out.println("[Server] " + message.getString());
        for (ServerPlayer p : List.copyOf(players)) p.sendSystemMessage(message, overlay);
    }

    public UserBanList getBans() { return bans; }

    /** host: the player's op level (0 when not an op). */
    public int getOpLevel(UUID uuid) { return opLevels.getOrDefault(uuid, 0); }

    /**
     * host: a player joins with the offline-mode UUID of its name, op level 4 when op. It stands on
     * the overworld's surface at 0, 0 and is remembered by the profile cache. A player the ban list
     * holds is refused (the reason is printed) and null is returned.
     */
    public ServerPlayer join(String name, boolean op) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        GameProfile profile = new GameProfile(uuid, name);
        if (bans.isBanned(profile)) {
            UserBanListEntry ban = bans.get(profile);
            System.out.println("[" + name + "] Disconnected: You are banned from this server. Reason: " + ban.getReason()
                    + (ban.getExpires() != null ? " (until " + ban.getExpires() + ")" : ""));
            return null;
        }
        server.getProfileCache().add(profile);
        if (op) opLevels.put(uuid, 4);
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, profile);
        player.setPos(0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0), 0.5);
        players.add(player);
        level.addFreshEntity(player);
        return player;
    }

    /** host: the player leaves the server and its level. */
    public void leave(ServerPlayer player) {
        players.remove(player);
        player.onDisconnected();
    }
}
