// Stand-in for net.minecraft.core.component.DataComponents, the part the mod calls (see README: stubs/).
package net.minecraft.core.component;

public class DataComponents {
}
