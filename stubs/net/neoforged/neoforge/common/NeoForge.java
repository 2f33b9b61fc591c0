// Stand-in for net.neoforged.neoforge.common.NeoForge, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.common;

import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    /** The game bus. */
    public static final IEventBus EVENT_BUS = new EventBus();
}
