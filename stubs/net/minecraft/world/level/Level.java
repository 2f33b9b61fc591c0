// Stand-in for net.minecraft.world.level.Level, the part the mod calls (see README: stubs/).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

/**
 * A dimension: its key, the blocks set in it (a map of positions, air elsewhere), the entities
 * added to it, and its clocks. Nothing is generated or simulated; sounds are accepted and dropped.
 */
public class Level {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    /** Surface height of a column where no block was set. */
    private static final int DEFAULT_SURFACE = 64;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();

    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private long gameTime;
    private long dayTime;

    /** ServerLevel passes isClientSide false, ClientLevel true. */
    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(path));
    }

    public ResourceKey<Level> dimension() { return dimension; }

    // ---- time

    public long getGameTime() { return gameTime; }

    public long getDayTime() { return dayTime; }

    public void setDayTime(long time) { dayTime = time; }

    /** host: one tick passes (game time and day time both advance). */
    public void tickTime() {
        gameTime++;
        dayTime++;
    }

    // ---- blocks

    public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos);
        return s != null ? s : Blocks.AIR.defaultBlockState();
    }

    /** Sets the block at pos (air clears it); always succeeds. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Flags are ignored and the result is always true here, whereas in Minecraft flags choose
        // the updates sent and false means the block was not set.
        BlockPos key = new BlockPos(pos.getX(), pos.getY(), pos.getZ());
        if (state == null || state.is(Blocks.AIR)) blocks.remove(key);
        else blocks.put(key, state);
        return true;
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).liquid() ? FluidState.LIQUID : FluidState.EMPTY;
    }

    /**
     * These limits are fixed for every dimension here, whereas Minecraft takes the build limits
     * from the dimension type.
     */
    public int getMinBuildHeight() { return -64; }

    public int getMaxBuildHeight() { return 320; }

    /** One above the highest block set in the column, or the default surface (64) when none is. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored in this stub, whereas Minecraft picks the top block by it.
        Integer top = null;
        for (BlockPos p : blocks.keySet())
            if (p.getX() == x && p.getZ() == z && (top == null || p.getY() > top)) top = p.getY();
        return top == null ? DEFAULT_SURFACE : top + 1;
    }

    /** True when no solid block is set at or above pos in its column. */
    public boolean canSeeSky(BlockPos pos) {
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos p = e.getKey();
            if (p.getX() == pos.getX() && p.getZ() == pos.getZ() && p.getY() >= pos.getY() && e.getValue().blocksMotion())
                return false;
        }
        return true;
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) { return new DifficultyInstance(); }

    // ---- entities

    /** Adds the entity to this level's list (once). */
    public boolean addFreshEntity(Entity entity) {
        // This always gives true here, whereas Minecraft can refuse an entity and return false.
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    /** host: the entities in this level that are not removed, in the order they were added. */
    public List<Entity> allEntities() {
        entities.removeIf(Entity::isRemoved);
        return new ArrayList<>(entities);
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : allEntities()) if (e instanceof Player p) out.add(p);
        return out;
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Player p : players()) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity e : allEntities()) if (e.getUUID().equals(uuid)) return e;
        return null;
    }

    /** The entities other than {@code except} whose box meets {@code box} and that pass the filter. */
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : allEntities())
            if (e != except && meets(e.getBoundingBox(), box) && (filter == null || filter.test(e))) out.add(e);
        return out;
    }

    /** The entities of the tested kind that pass the filter, anywhere in the level. */
    public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            T t = test.tryCast(e);
            if (t != null && (filter == null || filter.test(t))) out.add(t);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box) {
        return getEntitiesOfClass(cls, box, null);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (!cls.isInstance(e) || !meets(e.getBoundingBox(), box)) continue;
            T t = cls.cast(e);
            if (filter == null || filter.test(t)) out.add(t);
        }
        return out;
    }

    private static boolean meets(AABB a, AABB b) {
        return a.minX <= b.maxX && a.maxX >= b.minX && a.minY <= b.maxY && a.maxY >= b.minY
                && a.minZ <= b.maxZ && a.maxZ >= b.minZ;
    }

    // ---- sounds: accepted and dropped

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {}

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source,
                               float volume, float pitch, boolean distanceDelay) {}
}
