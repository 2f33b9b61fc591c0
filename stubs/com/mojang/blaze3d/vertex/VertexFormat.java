// Stand-in for com.mojang.blaze3d.vertex.VertexFormat, the part the mod calls (see README: stubs/).
package com.mojang.blaze3d.vertex;

public class VertexFormat {
}
