// Stand-in for net.neoforged.neoforge.client.event.ClientTickEvent, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.client.event;

public class ClientTickEvent {
}
