// Stand-in for net.minecraft.world.entity.EquipmentSlot, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity;

public enum EquipmentSlot {
}
