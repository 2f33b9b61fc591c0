// Stand-in for net.neoforged.fml.ModList, the part the mod calls (see README: stubs/).
package net.neoforged.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = ConcurrentHashMap.newKeySet();

    public static ModList get() {
        return INSTANCE;
    }

    /** Whether the host loaded a mod with this id. */
    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /** host: marks a mod id as loaded (a ModContainer does this for its own id). */
    public void addLoaded(String modId) {
        loaded.add(modId);
    }
}
