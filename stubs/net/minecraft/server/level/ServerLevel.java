// Stand-in for net.minecraft.server.level.ServerLevel, the part the mod calls (see README: stubs/).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/** A level of the server. Its entities are those added to it that are still in it (not removed, not moved away). */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DamageSources damageSources = new DamageSources();
    private final Set<Long> forcedChunks = new HashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    /** host: the entities in this level, leaving out those that have moved to another level. */
    @Override
    public List<Entity> allEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : super.allEntities()) if (e.level() == this) out.add(e);
        return out;
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : allEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    /** Marks the chunk as kept loaded or not (nothing unloads here); true when that changed. */
    public boolean setChunkForced(int chunkX, int chunkZ, boolean forced) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        return forced ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    public DamageSources damageSources() { return damageSources; }

    /** Particles are drawing; accepted and dropped. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        return 0;
    }

    @Override
    public String toString() { return "ServerLevel[" + dimension().location() + "]"; }
}
