// Stand-in for net.minecraft.core.registries.BuiltInRegistries, the part the mod calls (see README: stubs/).
package net.minecraft.core.registries;

public class BuiltInRegistries {
}
