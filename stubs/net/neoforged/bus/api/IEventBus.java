// Stand-in for net.neoforged.bus.api.IEventBus, the part the mod calls (see README: stubs/).
package net.neoforged.bus.api;

import java.io.Serializable;
import java.util.function.Consumer;

public interface IEventBus {
    /** A listener written as a lambda or method reference; the bus reads the event type from it. */
    interface Listener<E> extends Consumer<E>, Serializable {
    }

    /** Event type taken from the lambda's or method reference's parameter. */
    <E extends Event> void addListener(Listener<E> listener);

    /** Event type taken from the listener class's Consumer type argument. */
    <E extends Event> void addListener(Consumer<E> listener);

    <E extends Event> void addListener(Class<E> eventType, Consumer<E> listener);

    /** A Class registers its static {@link SubscribeEvent} methods, an object its instance ones. */
    void register(Object target);

    <E extends Event> E post(E event);
}
