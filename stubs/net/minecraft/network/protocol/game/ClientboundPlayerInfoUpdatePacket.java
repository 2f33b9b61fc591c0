// Stand-in for net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket, the part the mod calls (see README: stubs/).
package net.minecraft.network.protocol.game;

public class ClientboundPlayerInfoUpdatePacket {
}
