// Stand-in for net.minecraft.world.item.Equipable, the part the mod calls (see README: stubs/).
package net.minecraft.world.item;

public interface Equipable {
}
