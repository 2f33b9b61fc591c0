// Stand-in for net.neoforged.neoforge.server.permission.nodes.PermissionDynamicContext, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.server.permission.nodes;

/** A value a permission query is made for (e.g. a home name); handlers see it as text. */
public class PermissionDynamicContext<T> {
    private final T value;

    public PermissionDynamicContext(T value) {
        this.value = value;
    }

    public String getSerializedValue() {
        // NeoForge builds this from a dynamic context key that serializes the value; here
        // String.valueOf does it.
        return String.valueOf(value);
    }
}
