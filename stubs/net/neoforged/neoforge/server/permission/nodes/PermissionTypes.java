// Stand-in for net.neoforged.neoforge.server.permission.nodes.PermissionTypes, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.server.permission.nodes;

public final class PermissionTypes {
    public static final PermissionType<Boolean> BOOLEAN = new PermissionType<>("boolean");
    /**
     * NeoForge also has STRING and COMPONENT.
     */
    public static final PermissionType<Integer> INTEGER = new PermissionType<>("integer");

    private PermissionTypes() {
    }
}
