// Stand-in for com.mojang.blaze3d.pipeline.RenderTarget, the part the mod calls (see README: stubs/).
package com.mojang.blaze3d.pipeline;

/** The frame buffer: its size and the id of its colour texture. */
public class RenderTarget {
    public int width;
    public int height;
    private final int colorTextureId;

    public RenderTarget(int width, int height, int colorTextureId) {
        this.width = width;
        this.height = height;
        this.colorTextureId = colorTextureId;
    }

    public int getColorTextureId() { return colorTextureId; }
}
