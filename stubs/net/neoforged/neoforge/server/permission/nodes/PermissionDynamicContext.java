// Stand-in for net.neoforged.neoforge.server.permission.nodes.PermissionDynamicContext, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.server.permission.nodes;

public interface PermissionDynamicContext {
}
