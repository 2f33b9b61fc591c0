// Stand-in for com.mojang.blaze3d.platform.NativeImage, the part the mod calls (see README: stubs/).
package com.mojang.blaze3d.platform;

public class NativeImage {
}
