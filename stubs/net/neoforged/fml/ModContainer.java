// Stand-in for net.neoforged.fml.ModContainer, the part the mod calls (see README: stubs/).
package net.neoforged.fml;

import net.neoforged.bus.api.IEventBus;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;

    /** Made by the host for a loaded mod; the mod id then counts as loaded in {@link ModList}. */
    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
        ModList.get().addLoaded(modId);
    }

    public String getModId() {
        return modId;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }
}
