// Stand-in for net.minecraft.client.renderer.ShaderInstance, the part the mod calls (see README: stubs/).
package net.minecraft.client.renderer;

/** A named shader program (only the name is kept). */
public class ShaderInstance {
    private final String name;

    public ShaderInstance(String name) {
        this.name = name;
    }
}
