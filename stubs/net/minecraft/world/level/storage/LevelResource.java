// Stand-in for net.minecraft.world.level.storage.LevelResource, the part the mod calls (see README: stubs/).
package net.minecraft.world.level.storage;

/** A file or folder of the world folder, by its name relative to it. */
public final class LevelResource {
    public static final LevelResource ROOT = new LevelResource(".");
    public static final LevelResource PLAYER_DATA_DIR = new LevelResource("playerdata");

    private final String id;

    private LevelResource(String id) { this.id = id; }

    public String getId() { return id; }

    @Override public String toString() { return "/" + id; }
}
