// Stand-in for com.mojang.blaze3d.platform.NativeImage, the part the mod calls (see README: stubs/).
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * An RGBA image held in memory. Pixels are ints in the game's 0xAABBGGRR layout (red in the low
 * byte). PNG in and out goes through javax.imageio.
 */
public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid image size " + width + "x" + height);
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("Not a readable image");
        NativeImage out = new NativeImage(img.getWidth(), img.getHeight(), false);
        for (int y = 0; y < out.height; y++) {
            for (int x = 0; x < out.width; x++) {
                out.pixels[y * out.width + x] = argbToAbgr(img.getRGB(x, y));
            }
        }
        return out;
    }

    public int getPixelRGBA(int x, int y) {
        return pixels()[index(x, y)];
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        pixels()[index(x, y)] = abgr;
    }

    /** Reads the bound GPU texture into this image. There is no GPU here, so the pixels stay as they are. */
    public void downloadTexture(int level, boolean opaque) {
        pixels();
    }

    /** Mirrors the rows top to bottom. */
    public void flipY() {
        int[] p = pixels();
        int[] row = new int[width];
        for (int y = 0; y < height / 2; y++) {
            int a = y * width, b = (height - 1 - y) * width;
            System.arraycopy(p, a, row, 0, width);
            System.arraycopy(p, b, p, a, width);
            System.arraycopy(row, 0, p, b, width);
        }
    }

    /** Encodes the image as PNG bytes. */
    public byte[] asByteArray() throws IOException {
        int[] p = pixels();
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                img.setRGB(x, y, argbToAbgr(p[y * width + x]));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(img, "png", out)) throw new IOException("No PNG writer");
        return out.toByteArray();
    }

    @Override
    public void close() {
        pixels = null;
    }

    private int[] pixels() {
        if (pixels == null) throw new IllegalStateException("Image is closed");
        return pixels;
    }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image " + width + "x" + height);
        }
        return y * width + x;
    }

    /** Swaps red and blue; the same swap converts both ways. */
    private static int argbToAbgr(int c) {
        return (c & 0xFF00FF00) | ((c >> 16) & 0xFF) | ((c & 0xFF) << 16);
    }
}
