// Stand-in for com.mojang.blaze3d.systems.RenderSystem, the part the mod calls (see README: stubs/).
package com.mojang.blaze3d.systems;

public class RenderSystem {
}
