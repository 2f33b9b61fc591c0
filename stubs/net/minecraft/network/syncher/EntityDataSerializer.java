// Stand-in for net.minecraft.network.syncher.EntityDataSerializer, the part the mod calls (see README: stubs/).
package net.minecraft.network.syncher;

/** The kind of value a synced entity data slot holds. */
public final class EntityDataSerializer<T> {
    private final String name;

    EntityDataSerializer(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
