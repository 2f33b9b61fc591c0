// Stand-in for net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.network.event;

public class RegisterPayloadHandlersEvent {
}
