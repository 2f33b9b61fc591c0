// Stand-in for net.minecraft.network.syncher.EntityDataAccessor, the part the mod calls (see README: stubs/).
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
}
