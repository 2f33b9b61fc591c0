// Stand-in for net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket, the part the mod calls (see README: stubs/).
package net.minecraft.network.protocol.game;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.protocol.Packet;

/** Removes these players from the receiver's player list (TAB). */
public record ClientboundPlayerInfoRemovePacket(List<UUID> profileIds) implements Packet<Object> {
}
