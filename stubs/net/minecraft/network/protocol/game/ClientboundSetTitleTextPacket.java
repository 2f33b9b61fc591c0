// Stand-in for net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket, the part the mod calls (see README: stubs/).
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetTitleTextPacket(Component text) implements Packet<Object> {
}
