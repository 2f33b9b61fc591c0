// Stand-in for net.minecraft.client.Camera, the part the mod calls (see README: stubs/).
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Where the view is: a position and a yaw / pitch in degrees. */
public class Camera {
    private Vec3 position = new Vec3(0, 0, 0);
    private float yRot;
    private float xRot;

    /** host: places the camera. */
    public void setup(Vec3 position, float yRot, float xRot) {
        this.position = position;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public Vec3 getPosition() { return position; }

    /** The view rotation: yaw about the vertical axis, then pitch. */
    public Quaternionf rotation() {
        return new Quaternionf().rotationYXZ((float) Math.toRadians(-yRot), (float) Math.toRadians(xRot), 0f);
    }

    public Vector3f getLeftVector() {
        return rotation().transform(new Vector3f(1, 0, 0));
    }

    public Vector3f getUpVector() {
        return rotation().transform(new Vector3f(0, 1, 0));
    }
}
