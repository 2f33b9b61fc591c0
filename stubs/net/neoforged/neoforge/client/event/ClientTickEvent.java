// Stand-in for net.neoforged.neoforge.client.event.ClientTickEvent, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Posted on the game bus around each client tick. */
public abstract class ClientTickEvent extends Event {

    public static class Pre extends ClientTickEvent {}

    public static class Post extends ClientTickEvent {}
}
