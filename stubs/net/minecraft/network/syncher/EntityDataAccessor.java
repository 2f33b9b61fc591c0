// Stand-in for net.minecraft.network.syncher.EntityDataAccessor, the part the mod calls (see README: stubs/).
package net.minecraft.network.syncher;

/** The key of one synced entity data slot. */
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
