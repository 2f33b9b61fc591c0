// Stand-in for net.minecraft.world.item.Items, the part the mod calls (see README: stubs/).
package net.minecraft.world.item;

public class Items {
}
