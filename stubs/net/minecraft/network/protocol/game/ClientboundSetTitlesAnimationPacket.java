// Stand-in for net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket, the part the mod calls (see README: stubs/).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Title timing in ticks. */
public record ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) implements Packet<Object> {
}
