// Stand-in for net.minecraft.client.Camera, the part the mod calls (see README: stubs/).
package net.minecraft.client;

public class Camera {
}
