// Stand-in for com.mojang.blaze3d.vertex.VertexConsumer, the part the mod calls (see README: stubs/).
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
