// Stand-in for net.neoforged.neoforge.server.permission.nodes.PermissionType, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.server.permission.nodes;

/** The kind of value a permission node answers. */
public final class PermissionType<T> {
    private final String name;

    PermissionType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
