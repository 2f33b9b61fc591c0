// Stand-in for net.minecraft.client.renderer.culling.Frustum, the part the mod calls (see README: stubs/).
package net.minecraft.client.renderer.culling;

public class Frustum {
}
