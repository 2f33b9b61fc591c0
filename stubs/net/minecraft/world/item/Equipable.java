// Stand-in for net.minecraft.world.item.Equipable, the part the mod calls (see README: stubs/).
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

/** An item that is worn in an equipment slot. */
public interface Equipable {
    EquipmentSlot getEquipmentSlot();

    /** The stack's item if it is wearable, else null. */
    static Equipable get(ItemStack stack) {
        return stack != null && stack.getItem() instanceof Equipable e ? e : null;
    }
}
