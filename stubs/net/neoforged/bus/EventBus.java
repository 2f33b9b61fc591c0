// Stand-in for net.neoforged.bus.EventBus, the part the mod calls (see README: stubs/).
package net.neoforged.bus;

import java.lang.invoke.SerializedLambda;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;

public class EventBus implements IEventBus {

    private record Registered(Class<?> type, Consumer<Object> action) {}

    private final List<Registered> listeners = new CopyOnWriteArrayList<>();

    @Override
    public <E extends Event> void addListener(Listener<E> listener) {
        add(eventTypeOf(listener), listener);
    }

    @Override
    public <E extends Event> void addListener(Consumer<E> listener) {
        if (listener instanceof Listener<E> l) {
            addListener(l);
            return;
        }
        // A plain lambda's class has no generic Consumer interface, so it ends in
        // IllegalArgumentException here, whereas the NeoForge bus works out a lambda's event type
        // itself.
        add(consumerTypeArgument(listener.getClass()), listener);
    }

    @Override
    public <E extends Event> void addListener(Class<E> eventType, Consumer<E> listener) {
        add(eventType, listener);
    }

    @SuppressWarnings("unchecked")
    private void add(Class<?> type, Consumer<?> listener) {
        if (!Event.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException("Listener parameter " + type.getName() + " is not an Event");
        }
        Consumer<Object> action = (Consumer<Object>) listener;
        listeners.add(new Registered(type, action));
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> cls = statics ? (Class<?>) target : target.getClass();
        Object receiver = statics ? null : target;
        int found = 0;
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.isAnnotationPresent(SubscribeEvent.class)) continue;
                if (Modifier.isStatic(m.getModifiers()) != statics) continue;
                Class<?>[] params = m.getParameterTypes();
                if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                    throw new IllegalArgumentException("@SubscribeEvent method " + m
                            + " must take exactly one Event parameter");
                }
                m.setAccessible(true);
                listeners.add(new Registered(params[0], event -> invoke(m, receiver, event)));
                found++;
            }
        }
        if (found == 0) {
            throw new IllegalArgumentException((statics ? "Class " : "Object of ") + cls.getName()
                    + " has no " + (statics ? "static" : "instance") + " @SubscribeEvent methods");
        }
    }

    private static void invoke(Method m, Object receiver, Object event) {
        try {
            m.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) throw re;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every listener whose type the event is an instance of, in registration order; a cancelled event stops. */
    @Override
    public <E extends Event> E post(E event) {
        for (Registered r : new ArrayList<>(listeners)) {
            // Unlike the NeoForge bus, once the event is cancelled no later listener runs at all:
            // there is no priority order and no way for a listener to receive cancelled events.
            if (event instanceof ICancellableEvent c && c.isCanceled()) break;
            if (r.type().isInstance(event)) r.action().accept(event);
        }
        return event;
    }

    /** The parameter type of a serializable lambda or method reference. */
    private static Class<?> eventTypeOf(Listener<?> listener) {
        try {
            Method writeReplace = listener.getClass().getDeclaredMethod("writeReplace");
            writeReplace.setAccessible(true);
            SerializedLambda lambda = (SerializedLambda) writeReplace.invoke(listener);
            String sig = lambda.getInstantiatedMethodType();
            String desc = sig.substring(1, sig.indexOf(')'));
            if (!desc.startsWith("L") || !desc.endsWith(";")) {
                throw new IllegalArgumentException("Listener does not take one object parameter: " + sig);
            }
            String name = desc.substring(1, desc.length() - 1).replace('/', '.');
            return Class.forName(name, false, listener.getClass().getClassLoader());
        } catch (ReflectiveOperationException e) {
            // Not a lambda: a class implementing Listener<E>.
            return consumerTypeArgument(listener.getClass());
        }
    }

    /** E of a class implementing Consumer<E> (or Listener<E>) with a concrete type argument. */
    private static Class<?> consumerTypeArgument(Class<?> cls) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType p
                        && (p.getRawType() == Consumer.class || p.getRawType() == Listener.class)
                        && p.getActualTypeArguments()[0] instanceof Class<?> arg) {
                    return arg;
                }
            }
        }
        throw new IllegalArgumentException("Cannot tell the event type of " + cls.getName()
                + "; use addListener(Class, Consumer)");
    }
}
