// Stand-in for net.minecraft.world.level.storage.LevelResource, the part the mod calls (see README: stubs/).
package net.minecraft.world.level.storage;

public class LevelResource {
}
