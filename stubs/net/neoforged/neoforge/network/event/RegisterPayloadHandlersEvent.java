// Stand-in for net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Posted by the host on the mod bus; a new event starts an empty payload table. */
public class RegisterPayloadHandlersEvent extends Event {
    public RegisterPayloadHandlersEvent() {
        PayloadRegistrar.clearRegistrations();
    }

    /** The namespace is not kept: payloads are keyed by their full type id. */
    public PayloadRegistrar registrar(String namespace) {
        // Ignores its argument, which NeoForge keeps as the registrar's version.
        return new PayloadRegistrar(null);
    }
}
