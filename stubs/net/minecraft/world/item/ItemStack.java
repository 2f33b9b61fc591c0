// Stand-in for net.minecraft.world.item.ItemStack, the part the mod calls (see README: stubs/).
package net.minecraft.world.item;

public class ItemStack {
}
