// Stand-in for net.minecraft.network.RegistryFriendlyByteBuf, the part the mod calls (see README: stubs/).
package net.minecraft.network;

public class RegistryFriendlyByteBuf {
}
