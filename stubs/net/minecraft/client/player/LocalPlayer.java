// Stand-in for net.minecraft.client.player.LocalPlayer, the part the mod calls (see README: stubs/).
package net.minecraft.client.player;

public class LocalPlayer {
}
