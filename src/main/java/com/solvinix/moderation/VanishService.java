package com.solvinix.moderation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvinix.Ranks;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Admin vanish. Vanished players are removed from the Tab list of every viewer lacking
 * {@code ranks.mod.vanish.see}; those viewers also get a fake leave/join message when vanish is
 * toggled. State persists in {@code $world/ranks/vanish.json} across restarts.
 *
 * <p>Invisibility is enforced server-side by:
 *   <ul>
 *     <li>Stripping vanished players from {@link ClientboundPlayerInfoUpdatePacket} sent to
 *         non-seers (see {@link #filterPlayerInfo}).</li>
 *     <li>Removing them from the Tab list via {@link ClientboundPlayerInfoRemovePacket} when
 *         vanish turns on.</li>
 *     <li>Notifying seers when a vanished player logs in / out.</li>
 *   </ul>
 */
public final class VanishService {

    private VanishService() {}

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static Path file;
    /**
     * Concurrent set because packet filtering can read it while a toggle on the server thread
     * writes it.
     */
    private static final Set<UUID> vanished = ConcurrentHashMap.newKeySet();

    public static void init(Path worldDir) {
        file = worldDir.resolve("ranks").resolve("vanish.json");
        // Cleared before the file check so a world without vanish.json starts with nobody
        // vanished, not the previous world's set.
        vanished.clear();
        if (!Files.exists(file)) return;
        try {
            JsonObject obj = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            if (obj.has("vanished")) {
                for (JsonElement el : obj.getAsJsonArray("vanished")) {
                    vanished.add(UUID.fromString(el.getAsString()));
                }
            }
        } catch (Exception e) {
            // Any bad entry aborts the rest of the load; UUIDs read before it stay vanished.
            Ranks.LOGGER.error("Failed to load vanish state", e);
        }
    }

    public static void shutdown() {
        save();
        // After shutdown, save() is a no-op until init runs again, so toggles in between are not
        // persisted.
        file = null;
    }

    private static void save() {
        if (file == null) return;
        try {
            Files.createDirectories(file.getParent());
            JsonObject obj = new JsonObject();
            JsonArray arr = new JsonArray();
            for (UUID id : vanished) arr.add(id.toString());
            obj.add("vanished", arr);
            Files.writeString(file, GSON.toJson(obj));
        } catch (IOException e) {
            Ranks.LOGGER.error("Failed to save vanish state", e);
        }
    }

    public static boolean isVanished(UUID uuid) { return uuid != null && vanished.contains(uuid); }
    public static boolean isVanished(ServerPlayer p) { return p != null && vanished.contains(p.getUUID()); }

    /**
     * A vanished player is visible to (a) themselves and (b) anyone with
     * {@code ranks.mod.vanish.see}. Everyone else perceives them as gone.
     */
    public static boolean canSee(ServerPlayer viewer, UUID target) {
        if (viewer == null) return false;
        // Self-check comes first so a vanished player without the see node still keeps themselves
        // in their own Tab list.
        if (viewer.getUUID().equals(target)) return true;       // always see yourself
        return StaffPerms.can(viewer, StaffPerms.VANISH_SEE);
    }

    /** Convenience: should {@code viewer} perceive {@code target} as visible (non-vanished or seen by viewer). */
    public static boolean visibleTo(ServerPlayer viewer, UUID target) {
        return !isVanished(target) || canSee(viewer, target);
    }

    public static List<ServerPlayer> onlineVanished(MinecraftServer server) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (isVanished(p)) out.add(p);
        }
        return out;
    }

    /** Toggles vanish for {@code target}, broadcasting suitable add/remove packets and notifying seers.
     *  Audits under actor {@code by} (may equal target for self-toggle).
     *  Caller is responsible for permission checks. */
    public static void setVanished(ServerPlayer target, boolean on, ServerPlayer by) {
        boolean was = isVanished(target);
        // Repeating the current state does nothing: no packets, no messages, no audit entry.
        if (was == on) return;
        if (on) vanished.add(target.getUUID());
        else    vanished.remove(target.getUUID());
        // Saved before any packet is sent, so a crash mid-broadcast still restarts with the new
        // state.
        save();
        MinecraftServer server = target.server;
        // Tab list: drop / restore for everyone except the target themselves and seers.
        // Seers always keep them — no point hiding from people who can already see them.
        for (ServerPlayer viewer : server.getPlayerList().getPlayers()) {
            // Identity comparison is enough here since the loop walks the live player list that
            // holds the same objects.
            if (viewer == target) continue;
            if (canSee(viewer, target.getUUID())) continue;
            if (on) {
                viewer.connection.send(new ClientboundPlayerInfoRemovePacket(List.of(target.getUUID())));
                viewer.sendSystemMessage(Ranks.connectionMessageFor(target, false));
            } else {
                // Re-adding needs a full initializing entry; a plain update would reference a
                // profile the viewer's client already dropped.
                viewer.connection.send(ClientboundPlayerInfoUpdatePacket.createPlayerInitializing(List.of(target)));
                viewer.sendSystemMessage(Ranks.connectionMessageFor(target, true));
            }
        }
        // Status note for the target and seers only.
        Component note = Component.literal("[Vanish] ").withStyle(ChatFormatting.DARK_PURPLE)
                .append(Component.literal(target.getName().getString() + (on ? " est maintenant invisible." : " est de nouveau visible."))
                        .withStyle(ChatFormatting.LIGHT_PURPLE));
        for (ServerPlayer viewer : server.getPlayerList().getPlayers()) {
            // Seers get the note instead of the fake connection message, so each online player
            // receives exactly one of the two.
            if (viewer == target || canSee(viewer, target.getUUID())) viewer.sendSystemMessage(note);
        }
        String byName = by == null ? "Console" : by.getName().getString();
        // Source is "cmd" only when the actor is the target itself; a null actor (console) is
        // recorded as "panel".
        com.solvinix.moderation.StaffAudit.record(by == null ? null : by.getUUID(), byName,
                target.getUUID(), target.getName().getString(),
                "vanish", on ? "on" : "off", by == target ? "cmd" : "panel");
    }

    /** Reminds a vanished player on login that they are invisible, and notifies seers. */
    public static void onLogin(ServerPlayer p) {
        if (!isVanished(p)) return;
        p.sendSystemMessage(Component.literal("[Vanish] Tu es connecte en vanish (invisible). /vanish pour reapparaitre.")
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        notifySeers(p, " s'est connecte (vanish)");
    }

    /** Pair of the above: tells seers that a vanished player has logged out. */
    public static void onLogout(ServerPlayer p) {
        if (!isVanished(p)) return;
        notifySeers(p, " s'est deconnecte (vanish)");
    }

    private static void notifySeers(ServerPlayer p, String suffix) {
        Component msg = Component.literal("[Vanish] ").withStyle(ChatFormatting.DARK_PURPLE)
                .append(Component.literal(p.getName().getString() + suffix).withStyle(ChatFormatting.LIGHT_PURPLE));
        for (ServerPlayer viewer : p.server.getPlayerList().getPlayers()) {
            // The vanished player is skipped; onLogin already sends them their own reminder.
            if (viewer == p) continue;
            if (canSee(viewer, p.getUUID())) viewer.sendSystemMessage(msg);
        }
    }

    /**
     * Filters a {@link ClientboundPlayerInfoUpdatePacket} for {@code receiver}. Returns a
     * stripped packet (vanished entries removed for non-seers) or the original when nothing
     * needs filtering. Returns null when the filtered packet would have nothing left to send.
     */
    public static Packet<?> filterPlayerInfo(ServerPlayer receiver, ClientboundPlayerInfoUpdatePacket packet) {
        // Fast path: with nobody vanished every packet passes through unchanged.
        if (vanished.isEmpty()) return packet;
        boolean anyHidden = false;
        for (ClientboundPlayerInfoUpdatePacket.Entry e : packet.entries()) {
            if (isVanished(e.profileId()) && !canSee(receiver, e.profileId())) { anyHidden = true; break; }
        }
        // The original object is returned when nothing is hidden, so callers can compare by
        // reference to tell if filtering happened.
        if (!anyHidden) return packet;
        // Reconstruct over the players list so vanilla resolves profiles/latency/listed/gameMode itself.
        List<ServerPlayer> kept = new ArrayList<>();
        MinecraftServer server = receiver.server;
        for (ClientboundPlayerInfoUpdatePacket.Entry e : packet.entries()) {
            if (isVanished(e.profileId()) && !canSee(receiver, e.profileId())) continue;
            // Entries whose player is no longer online are dropped too, because the rebuilt packet
            // can only carry live players.
            ServerPlayer sp = server.getPlayerList().getPlayer(e.profileId());
            if (sp != null) kept.add(sp);
        }
        // A null result means the caller must not send anything to this receiver.
        if (kept.isEmpty()) return null;
        EnumSet<ClientboundPlayerInfoUpdatePacket.Action> actions =
                EnumSet.copyOf(packet.actions());
        return new ClientboundPlayerInfoUpdatePacket(actions, kept);
    }
}
