// Stand-in for net.neoforged.neoforge.server.permission.handler.IPermissionHandler, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.server.permission.handler;

public interface IPermissionHandler {
}
