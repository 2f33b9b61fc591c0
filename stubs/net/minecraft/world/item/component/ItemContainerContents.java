// Stand-in for net.minecraft.world.item.component.ItemContainerContents, the part the mod calls (see README: stubs/).
package net.minecraft.world.item.component;

public class ItemContainerContents {
}
