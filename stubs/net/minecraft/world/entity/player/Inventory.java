// Stand-in for net.minecraft.world.entity.player.Inventory, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;

/**
 * A player's inventory: 36 item slots (0-8 the hotbar), 4 armor slots (feet to head) and the offhand.
 * As a Container its slots are items 0-35, armor 36-39, offhand 40.
 */
public class Inventory implements Container {
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    public int selected;

    /**
     * The player is ignored here; Minecraft keeps it.
     */
    public Inventory(Player player) {}

    /** The stack in the selected hotbar slot. */
    public ItemStack getSelected() { return items.get(selected); }

    /**
     * Puts the stack in: first onto stacks of the same item and components, then into empty slots.
     * What was put in is taken off the given stack; true when all of it went in.
     */
    public boolean add(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack s = items.get(i);
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack)) {
                int n = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                if (n > 0) {
                    s.grow(n);
                    stack.shrink(n);
                }
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                int n = Math.min(stack.getCount(), stack.getMaxStackSize());
                items.set(i, stack.copyWithCount(n));
                stack.shrink(n);
            }
        }
        return stack.isEmpty();
    }

    private NonNullList<ItemStack> listOf(int slot) {
        if (slot < 36) return items;
        return slot < 40 ? armor : offhand;
    }

    private int indexOf(int slot) {
        if (slot < 36) return slot;
        return slot < 40 ? slot - 36 : slot - 40;
    }

    @Override public int getContainerSize() { return 41; }

    @Override public boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) if (!getItem(i).isEmpty()) return false;
        return true;
    }

    @Override public ItemStack getItem(int slot) {
        return slot >= 0 && slot < getContainerSize() ? listOf(slot).get(indexOf(slot)) : ItemStack.EMPTY;
    }

    @Override public ItemStack removeItem(int slot, int amount) {
        return slot >= 0 && slot < getContainerSize() ? ContainerHelper.removeItem(listOf(slot), indexOf(slot), amount) : ItemStack.EMPTY;
    }

    @Override public ItemStack removeItemNoUpdate(int slot) {
        ItemStack s = getItem(slot);
        if (!s.isEmpty()) setItem(slot, ItemStack.EMPTY);
        return s;
    }

    @Override public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < getContainerSize()) listOf(slot).set(indexOf(slot), stack == null ? ItemStack.EMPTY : stack);
    }

    /**
     * Does nothing here; Minecraft counts each change.
     */
    @Override public void setChanged() {}

    /**
     * Always true here; Minecraft refuses a removed player or one too far off.
     */
    @Override public boolean stillValid(Player player) { return true; }

    @Override public void clearContent() {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, ItemStack.EMPTY);
    }
}
