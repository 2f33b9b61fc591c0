// Stand-in for com.mojang.blaze3d.vertex.DefaultVertexFormat, the part the mod calls (see README: stubs/).
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color");
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat("position_tex_color");
}
