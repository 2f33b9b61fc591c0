// Stand-in for net.neoforged.neoforge.server.permission.PermissionAPI, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.server.permission;

public class PermissionAPI {
}
