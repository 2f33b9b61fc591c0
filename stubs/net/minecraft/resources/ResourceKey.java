// Stand-in for net.minecraft.resources.ResourceKey, the part the mod calls (see README: stubs/).
package net.minecraft.resources;

public class ResourceKey<T> {
}
