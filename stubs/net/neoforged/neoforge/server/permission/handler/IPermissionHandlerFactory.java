// Stand-in for net.neoforged.neoforge.server.permission.handler.IPermissionHandlerFactory, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.server.permission.handler;

import java.util.Collection;

import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

/** Makes a handler for the nodes gathered from PermissionGatherEvent.Nodes. */
@FunctionalInterface
public interface IPermissionHandlerFactory {
    IPermissionHandler create(Collection<PermissionNode<?>> permissions);
}
