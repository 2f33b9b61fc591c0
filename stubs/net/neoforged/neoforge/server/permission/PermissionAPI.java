// Stand-in for net.neoforged.neoforge.server.permission.PermissionAPI, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.server.permission;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.handler.IPermissionHandler;
import net.neoforged.neoforge.server.permission.handler.IPermissionHandlerFactory;
import net.neoforged.neoforge.server.permission.nodes.PermissionDynamicContext;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

/** Asks the registered permission handler; with none, each node's default resolver answers. */
public final class PermissionAPI {
    private static IPermissionHandler handler;
    private static List<PermissionNode<?>> nodes = List.of();

    private PermissionAPI() {
    }

    /** The active handler's id, or null when none is registered. */
    public static ResourceLocation getActivePermissionHandler() {
        return handler != null ? handler.getIdentifier() : null;
    }

    public static Collection<PermissionNode<?>> getRegisteredNodes() {
        return handler != null ? handler.getRegisteredNodes() : nodes;
    }

    public static <T> T getPermission(ServerPlayer player, PermissionNode<T> node, PermissionDynamicContext<?>... context) {
        if (handler != null) return handler.getPermission(player, node, context);
        return node.getDefaultResolver().resolve(player, player != null ? player.getUUID() : null, context);
    }

    /**
     * host: posts PermissionGatherEvent.Nodes then .Handler on the game bus; the first handler offered
     * becomes the active one (none offered: no handler).
     */
    public static void initialize() {
        PermissionGatherEvent.Nodes gathered = NeoForge.EVENT_BUS.post(new PermissionGatherEvent.Nodes());
        nodes = List.copyOf(gathered.getNodes());
        PermissionGatherEvent.Handler offered = NeoForge.EVENT_BUS.post(new PermissionGatherEvent.Handler());
        handler = null;
        // NeoForge picks the handler named in its config, falling back to its default handler;
        // here the first one offered wins.
        for (Map.Entry<ResourceLocation, IPermissionHandlerFactory> e
                : offered.getAvailablePermissionHandlerFactories().entrySet()) {
            handler = e.getValue().create(nodes);
            break;
        }
    }
}
