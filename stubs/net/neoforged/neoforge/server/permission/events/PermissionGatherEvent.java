// Stand-in for net.neoforged.neoforge.server.permission.events.PermissionGatherEvent, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.server.permission.events;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.server.permission.handler.IPermissionHandlerFactory;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

/** Posted on the game bus by PermissionAPI.initialize(). */
public abstract class PermissionGatherEvent extends Event {

    /** Mods offer permission handlers. */
    public static class Handler extends PermissionGatherEvent {
        private final Map<ResourceLocation, IPermissionHandlerFactory> handlers = new LinkedHashMap<>();

        public void addPermissionHandler(ResourceLocation identifier, IPermissionHandlerFactory factory) {
            if (handlers.putIfAbsent(identifier, factory) != null) {
                throw new IllegalArgumentException("Permission handler " + identifier + " offered twice");
            }
        }

        /** host */
        public Map<ResourceLocation, IPermissionHandlerFactory> getAvailablePermissionHandlerFactories() {
            return Collections.unmodifiableMap(handlers);
        }
    }

    /** Mods declare their permission nodes. */
    public static class Nodes extends PermissionGatherEvent {
        private final List<PermissionNode<?>> nodes = new ArrayList<>();

        public void addNodes(PermissionNode<?>... toAdd) {
            // Duplicates are kept here, in insertion order, while NeoForge's Nodes keeps a set and
            // throws IllegalArgumentException when the same node is added twice.
            Collections.addAll(nodes, toAdd);
        }

        /** host */
        public List<PermissionNode<?>> getNodes() {
            return Collections.unmodifiableList(nodes);
        }
    }
}
