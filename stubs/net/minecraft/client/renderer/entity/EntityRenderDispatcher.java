// Stand-in for net.minecraft.client.renderer.entity.EntityRenderDispatcher, the part the mod calls (see README: stubs/).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;

import org.joml.Quaternionf;

/** Measures entities against the camera. */
public class EntityRenderDispatcher {
    private final Camera camera;

    public EntityRenderDispatcher(Camera camera) {
        this.camera = camera;
    }

    public double distanceToSqr(Entity entity) {
        return entity.position().distanceToSqr(camera.getPosition());
    }

    public Quaternionf cameraOrientation() {
        return camera.rotation();
    }
}
