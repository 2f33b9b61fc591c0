// Stand-in for net.minecraft.network.protocol.common.custom.CustomPacketPayload, the part the mod calls (see README: stubs/).
package net.minecraft.network.protocol.common.custom;

public interface CustomPacketPayload {
}
