package com.solvinix.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;

import net.minecraft.client.Minecraft;

/**
 * Capture du « screen dans le jeu » (photo du warp). Lit le color buffer du
 * main render target et le downscale par tuiles (moyenne) vers une miniature
 * fixe, encodée en PNG.
 */
public final class WarpPhoto {
    /**
     * 768x432 is 16:9; the preview boxes on the screens use the same ratio.
     */
    public static final int THUMB_W = 768;
    public static final int THUMB_H = 432;

    private WarpPhoto() {}

    /**
     * Capture la frame actuelle et renvoie une miniature PNG (octets) en
     * {@value #THUMB_W}x{@value #THUMB_H} (16:9). Null si la capture échoue.
     */
    public static byte[] captureThumbnail() {
        Minecraft mc = Minecraft.getInstance();
        RenderTarget rt = mc.getMainRenderTarget();
        int sw = rt.width;
        int sh = rt.height;
        // A render target of zero size has nothing to read, so no capture is made.
        if (sw <= 0 || sh <= 0) return null;

        // Lit le color buffer du render target principal
        NativeImage full = new NativeImage(sw, sh, false);
        RenderSystem.bindTexture(rt.getColorTextureId());
        // Reads mip level 0 of the bound color texture; flipY is needed because GL rows start at
        // the bottom.
        full.downloadTexture(0, true);
        full.flipY();

        // Downscale par tuiles (moyenne des pixels)
        NativeImage thumb = new NativeImage(THUMB_W, THUMB_H, false);
        for (int ty = 0; ty < THUMB_H; ty++) {
            // Long math prevents int overflow of ty * sh on large windows. For example, sh = 1080
            // gives rows 2.5 per thumbnail row: ty=0 covers 0..1, ty=1 covers 2..4.
            int sy0 = (int) ((long) ty * sh / THUMB_H);
            // At least one source row is used, so sources smaller than the thumbnail repeat pixels
            // instead of leaving gaps.
            int sy1 = Math.max(sy0 + 1, (int) ((long) (ty + 1) * sh / THUMB_H));
            for (int tx = 0; tx < THUMB_W; tx++) {
                int sx0 = (int) ((long) tx * sw / THUMB_W);
                int sx1 = Math.max(sx0 + 1, (int) ((long) (tx + 1) * sw / THUMB_W));
                long r = 0, gg = 0, b = 0;
                int cnt = 0;
                for (int sy = sy0; sy < sy1; sy++) {
                    for (int sx = sx0; sx < sx1; sx++) {
                        // Channels are unpacked in ABGR order, with red in the low byte.
                        int px = full.getPixelRGBA(sx, sy); // 0xAABBGGRR
                        r += px & 0xFF;
                        gg += (px >> 8) & 0xFF;
                        b += (px >> 16) & 0xFF;
                        cnt++;
                    }
                }
                // Only a guard; the max(...+1) bounds always give at least one pixel.
                if (cnt == 0) cnt = 1;
                int rr = (int) (r / cnt), gv = (int) (gg / cnt), bv = (int) (b / cnt);
                // Alpha is forced to opaque; the averaged channels are packed back into the same
                // ABGR layout.
                thumb.setPixelRGBA(tx, ty, 0xFF000000 | (bv << 16) | (gv << 8) | rr);
            }
        }
        // Native memory is freed by hand on every path, including when encoding fails.
        full.close();
        try {
            byte[] bytes = thumb.asByteArray();
            thumb.close();
            return bytes;
        } catch (IOException e) {
            thumb.close();
            return null;
        }
    }
}
