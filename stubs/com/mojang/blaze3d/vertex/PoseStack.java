// Stand-in for com.mojang.blaze3d.vertex.PoseStack, the part the mod calls (see README: stubs/).
package com.mojang.blaze3d.vertex;

public class PoseStack {
}
