// Stand-in for net.minecraft.world.level.saveddata.SavedData, the part the mod calls (see README: stubs/).
package net.minecraft.world.level.saveddata;

/** Data saved with the world; marked dirty when it changed. */
public abstract class SavedData {
    private boolean dirty;

    public void setDirty() { setDirty(true); }

    public void setDirty(boolean dirty) { this.dirty = dirty; }

    public boolean isDirty() { return dirty; }
}
