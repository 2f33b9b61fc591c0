// Stand-in for net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket, the part the mod calls (see README: stubs/).
package net.minecraft.network.protocol.game;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/** Adds or updates these players in the receiver's player list (TAB). */
public class ClientboundPlayerInfoUpdatePacket implements Packet<Object> {
    private final EnumSet<Action> actions;
    private final List<Entry> entries;

    public ClientboundPlayerInfoUpdatePacket(EnumSet<Action> actions, Collection<ServerPlayer> players) {
        this.actions = EnumSet.copyOf(actions);
        List<Entry> list = new ArrayList<>();
        for (ServerPlayer p : players) list.add(new Entry(p.getUUID()));
        this.entries = List.copyOf(list);
    }

    /** Every action, for players the receiver has not seen yet. */
    public static ClientboundPlayerInfoUpdatePacket createPlayerInitializing(Collection<ServerPlayer> players) {
        return new ClientboundPlayerInfoUpdatePacket(EnumSet.allOf(Action.class), players);
    }

    public EnumSet<Action> actions() {
        return EnumSet.copyOf(actions);
    }

    public List<Entry> entries() {
        return entries;
    }

    public enum Action {
        ADD_PLAYER,
        UPDATE_LISTED,
        UPDATE_DISPLAY_NAME
    }

    /**
     * Holds only the UUID; Minecraft's entry also carries profile, game mode, latency and display
     * name.
     */
    public record Entry(UUID profileId) {
    }
}
