// Stand-in for net.neoforged.bus.api.Event, the part the mod calls (see README: stubs/).
package net.neoforged.bus.api;

public abstract class Event {
    /** Cancel state, read and written through {@link ICancellableEvent}. */
    boolean canceled;
}
