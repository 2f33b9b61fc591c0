// Stand-in for net.minecraft.resources.ResourceLocation, the part the mod calls (see README: stubs/).
package net.minecraft.resources;

public class ResourceLocation {
}
