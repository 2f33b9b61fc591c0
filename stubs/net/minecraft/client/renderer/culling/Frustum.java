// Stand-in for net.minecraft.client.renderer.culling.Frustum, the part the mod calls (see README: stubs/).
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

/** The view volume. Nothing is drawn here, so no volume is kept and every box counts as visible. */
public class Frustum {
    public boolean isVisible(AABB box) {
        return true;
    }
}
