// Stand-in for net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket, the part the mod calls (see README: stubs/).
package net.minecraft.network.protocol.game;

public class ClientboundSetTitleTextPacket {
}
