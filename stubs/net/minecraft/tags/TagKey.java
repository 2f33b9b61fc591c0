// Stand-in for net.minecraft.tags.TagKey, the part the mod calls (see README: stubs/).
package net.minecraft.tags;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

/** A named group of values (e.g. the blocks that are logs); BlockState.is(tag) asks contains. */
public final class TagKey<T> {
    private final ResourceLocation location;
    /**
     * This stub keeps the tag's members itself; the real key is only a name and holds none.
     */
    private final Set<T> members = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /** host */
    public TagKey(ResourceLocation location) { this.location = location; }

    public ResourceLocation location() { return location; }

    /** host: puts a value in this tag (Blocks add their logs and leaves). */
    public void add(T value) { members.add(value); }

    /** host: true when the value is in this tag. */
    public boolean contains(T value) { return value != null && members.contains(value); }

    @Override public String toString() { return "TagKey[" + location + "]"; }
}
