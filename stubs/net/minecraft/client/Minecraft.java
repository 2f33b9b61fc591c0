// Stand-in for net.minecraft.client.Minecraft, the part the mod calls (see README: stubs/).
package net.minecraft.client;

public class Minecraft {
}
