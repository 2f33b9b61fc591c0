// Stand-in for net.minecraft.network.FriendlyByteBuf, the part the mod calls (see README: stubs/).
package net.minecraft.network;

public class FriendlyByteBuf {
}
