// Stand-in for net.minecraft.world.entity.EquipmentSlot, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity;

/** Where an item is held or worn; armor slots are indexed feet 0 to head 3. */
public enum EquipmentSlot {
    MAINHAND(false, 0),
    OFFHAND(false, 1),
    FEET(true, 0),
    LEGS(true, 1),
    CHEST(true, 2),
    HEAD(true, 3);

    private final boolean armor;
    private final int index;

    EquipmentSlot(boolean armor, int index) {
        this.armor = armor;
        this.index = index;
    }

    public boolean isArmor() { return armor; }

    /** The index within its kind: armor 0..3 (feet to head), hands 0..1. */
    public int getIndex() { return index; }
}
