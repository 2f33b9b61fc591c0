// Stand-in for net.minecraft.world.inventory.AbstractContainerMenu, the part the mod calls (see README: stubs/).
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * An open menu: its slots and the stack the player holds on the cursor. Clicks move stacks plainly:
 * a pick-up click takes, puts, merges or swaps with the cursor; a shift-click runs {@link #quickMoveStack}.
 */
public abstract class AbstractContainerMenu {
    public final int containerId;
    private final MenuType<?> menuType;
    public final List<Slot> slots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() { return menuType; }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) { return slots.get(index); }

    public ItemStack getCarried() { return carried; }

    public void setCarried(ItemStack stack) { carried = stack == null ? ItemStack.EMPTY : stack; }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /** button 0 is the left button (whole stack), 1 the right one (half / one item). */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (slotId < 0 || slotId >= slots.size()) return;
        // Shift-click runs once here; Minecraft repeats it while it keeps moving the same item.
        if (clickType == ClickType.QUICK_MOVE) {
            quickMoveStack(player, slotId);
            return;
        }
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        if (carried.isEmpty()) {
            if (!inSlot.isEmpty()) setCarried(slot.remove(button == 1 ? (inSlot.getCount() + 1) / 2 : inSlot.getCount()));
        } else if (inSlot.isEmpty()) {
            if (slot.mayPlace(carried)) slot.set(carried.split(button == 1 ? 1 : carried.getCount()));
        } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
            if (slot.mayPlace(carried)) {
                int room = inSlot.getMaxStackSize() - inSlot.getCount();
                int n = Math.min(room, button == 1 ? 1 : carried.getCount());
                if (n > 0) {
                    inSlot.grow(n);
                    carried.shrink(n);
                    slot.setChanged();
                }
            }
        } else if (slot.mayPlace(carried)) {
            ItemStack held = carried;
            setCarried(inSlot);
            slot.set(held);
        }
        if (carried.isEmpty()) carried = ItemStack.EMPTY;
    }

    public boolean canDragTo(Slot slot) { return true; }

    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) { return true; }

    /** The menu closes: the cursor stack goes back into the player's inventory. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            player.getInventory().add(carried);
            carried = ItemStack.EMPTY;
        }
    }

    /** There is no client to sync in the stand-in host; accepted and dropped. */
    public void broadcastChanges() {}

    /** Moves {@code stack} into slots [start, end): first onto matching stacks, then into empty slots. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                Slot slot = slots.get(reverse ? end - 1 - k : start + k);
                ItemStack there = slot.getItem();
                if (pass == 0 && !there.isEmpty() && ItemStack.isSameItemSameComponents(there, stack)) {
                    // Only the item's limit counts here; Minecraft also caps by the slot's own
                    // limit.
                    int n = Math.min(there.getMaxStackSize() - there.getCount(), stack.getCount());
                    if (n > 0) {
                        there.grow(n);
                        stack.shrink(n);
                        slot.setChanged();
                        moved = true;
                    }
                } else if (pass == 1 && there.isEmpty() && slot.mayPlace(stack)) {
                    slot.set(stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
                    moved = true;
                }
            }
        }
        return moved;
    }
}
