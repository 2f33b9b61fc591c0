// Stand-in for net.minecraft.core.registries.Registries, the part the mod calls (see README: stubs/).
package net.minecraft.core.registries;

public class Registries {
}
