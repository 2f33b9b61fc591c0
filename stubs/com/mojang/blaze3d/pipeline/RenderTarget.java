// Stand-in for com.mojang.blaze3d.pipeline.RenderTarget, the part the mod calls (see README: stubs/).
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
}
