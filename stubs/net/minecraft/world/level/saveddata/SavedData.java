// Stand-in for net.minecraft.world.level.saveddata.SavedData, the part the mod calls (see README: stubs/).
package net.minecraft.world.level.saveddata;

public class SavedData {
}
