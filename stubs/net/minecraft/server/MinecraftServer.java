// Stand-in for net.minecraft.server.MinecraftServer, the part the mod calls (see README: stubs/).
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.scores.Scoreboard;

/**
 * The server: a world folder, the three levels (overworld, nether, end), a tick counter, the player
 * list, the profile cache, the scoreboard and the commands.
 */
public class MinecraftServer {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final GameProfileCache profileCache;
    private final Scoreboard scoreboard = new Scoreboard();
    private final Commands commands = new Commands();
    private final HolderLookup.Provider registries = new HolderLookup.Provider() {};
    private int tickCount;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        this.profileCache = new GameProfileCache(worldDir.resolve("usercache.json"));
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) levels.put(key, new ServerLevel(this, key));
        this.playerList = new PlayerList(this);
    }

    /** The file or folder of the world folder (LevelResource.ROOT: the world folder itself). */
    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.getId()).normalize();
    }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public int getTickCount() { return tickCount; }

    /**
     * host: one server tick: the counter and each level's clock advance, then every entity other
     * than the players ticks (players are ticked by the host's player tick event).
     */
    public void tick() {
        tickCount++;
        for (ServerLevel level : levels.values()) {
            level.tickTime();
            for (Entity e : level.allEntities()) {
                if (e.isRemoved() || e.level() != level) continue;
                if (e instanceof ServerPlayer) e.tickCount++;
                else e.tick();
            }
        }
    }

    /** Runs the task now (the host has a single thread). */
    public void execute(Runnable task) { task.run(); }

    public PlayerList getPlayerList() { return playerList; }

    public GameProfileCache getProfileCache() { return profileCache; }

    public Scoreboard getScoreboard() { return scoreboard; }

    public Commands getCommands() { return commands; }

    public HolderLookup.Provider registryAccess() { return registries; }

    /** The console: op level 4, named Server. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, 4, "Server");
    }

    public int getPlayerCount() { return playerList.getPlayerCount(); }
}
