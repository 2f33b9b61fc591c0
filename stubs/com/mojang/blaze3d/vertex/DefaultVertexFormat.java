// Stand-in for com.mojang.blaze3d.vertex.DefaultVertexFormat, the part the mod calls (see README: stubs/).
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
}
