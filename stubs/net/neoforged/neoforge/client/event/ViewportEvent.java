// Stand-in for net.neoforged.neoforge.client.event.ViewportEvent, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.client.event;

public class ViewportEvent {
}
