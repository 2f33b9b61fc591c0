// Stand-in for net.minecraft.client.renderer.GameRenderer, the part the mod calls (see README: stubs/).
package net.minecraft.client.renderer;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    private static final ShaderInstance POSITION_TEX_COLOR = new ShaderInstance("position_tex_color");

    public static ShaderInstance getPositionColorShader() { return POSITION_COLOR; }

    public static ShaderInstance getPositionTexColorShader() { return POSITION_TEX_COLOR; }
}
