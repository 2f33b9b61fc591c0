// Stand-in for net.minecraft.world.item.component.BundleContents, the part the mod calls (see README: stubs/).
package net.minecraft.world.item.component;

public class BundleContents {
}
