/*
 * Sends the server's full view of one player's own rank state to that player's client. On the
 * server, create takes a snapshot of PlayerRankData: stats in StatType order, pending submissions
 * converted to remaining seconds, and fresh copies of the collections. write and read serialize
 * the fields in one fixed sequence, and each collection is preceded by its size, so the two
 * methods must change together. On the client, handle runs on the main thread and stores
 * everything in the static ClientRankData. It then bumps that store's version and mirrors grade,
 * VIP tier and staff rank into the per-UUID entries for the local player.
 */
package com.solvinix.network;

import com.solvinix.Ranks;
import com.solvinix.client.ClientRankData;
import com.solvinix.data.FamiliarStyle;
import com.solvinix.data.PlayerRankData;
import com.solvinix.data.StaffRank;
import com.solvinix.data.StatType;
import com.solvinix.data.VipTier;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server → client — transmet l'état complet du propre joueur.
 *
 * <p>Inclut aussi les soumissions en attente, avec le temps restant par objectif.</p>
 */
public record SyncPlayerRankPacket(
    int gradeIndex,
    int vipTierOrdinal,
    int staffRankOrdinal,
    long[] stats,
    Set<String> validatedObjectives,
    /** Per-objective remaining TTL in seconds by objectiveId for pending submissions
     *  (0 = expired, not called yet, or no cooldown configured). Objective absent = no submission. */
    java.util.Map<String, Integer> submittedRemaining,
    String familiarFormation,
    boolean familiarActive,
    java.util.Map<String, FamiliarStyle> familiarStyles,
    int civismeScore,
    java.util.Map<String, Integer> eventBadges,
    Set<String> cosmeticUnlocks
) implements CustomPacketPayload {

    /**
     * The payload is registered under the id ranks:sync_player_rank, and both sides must use this
     * same id.
     */
    public static final Type<SyncPlayerRankPacket> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("ranks", "sync_player_rank"));

    /**
     * The codec only delegates to write and read, so the wire format is whatever those two methods
     * agree on.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncPlayerRankPacket> STREAM_CODEC =
        StreamCodec.of(
            (buf, val) -> val.write(buf),
            buf -> read(buf)
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Every collection and string field must be non-null, because calling size(), iterating or
     * writeUtf on null throws. Each collection is written as an int count followed by its entries,
     * in the order that read consumes them.
     */
    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeInt(gradeIndex);
        buf.writeInt(vipTierOrdinal);
        buf.writeInt(staffRankOrdinal);
        // Stats carry no keys, so a value's position in the array is its only link to a StatType
        // index.
        buf.writeInt(stats.length);
        for (long s : stats) buf.writeLong(s);
        buf.writeInt(validatedObjectives.size());
        for (String id : validatedObjectives) buf.writeUtf(id);
        // Each pending submission is written as its objective id followed by its remaining
        // seconds. An objective that is absent means there is no submission, while 0 means
        // expired, not yet called, or no cooldown configured.
        buf.writeInt(submittedRemaining.size());
        for (var e : submittedRemaining.entrySet()) {
            buf.writeUtf(e.getKey());
            buf.writeInt(e.getValue());
        }
        buf.writeUtf(familiarFormation);
        buf.writeBoolean(familiarActive);
        // Per-formation styles: count + key + the 7 style fields each.
        buf.writeInt(familiarStyles.size());
        for (var e : familiarStyles.entrySet()) {
            FamiliarStyle s = e.getValue();
            buf.writeUtf(e.getKey());
            // The seven style fields are written in this exact order (enabled, tint, scale,
            // effect, name, block, block2), and read restores them in the same order.
            buf.writeBoolean(s.enabled);
            buf.writeInt(s.tint);
            buf.writeFloat(s.scale);
            buf.writeUtf(s.effect);
            buf.writeUtf(s.name);
            buf.writeUtf(s.block);
            buf.writeUtf(s.block2);
        }
        buf.writeInt(civismeScore);
        // Event badges: count + (id,count) pairs
        buf.writeInt(eventBadges.size());
        for (var e : eventBadges.entrySet()) {
            buf.writeUtf(e.getKey());
            buf.writeInt(e.getValue());
        }
        // Cosmetic unlocks come last, so any new field appended after them must also be read last.
        buf.writeInt(cosmeticUnlocks.size());
        for (String u : cosmeticUnlocks) buf.writeUtf(u);
    }

    /**
     * Objectives, submissions and styles are read into HashSet or HashMap, so the sender's order
     * is not kept. Badges and unlocks use LinkedHashMap and LinkedHashSet, which keep the order
     * the entries arrived in.
     */
    public static SyncPlayerRankPacket read(RegistryFriendlyByteBuf buf) {
        int gradeIndex      = buf.readInt();
        int vipTierOrdinal  = buf.readInt();
        int staffRankOrdinal = buf.readInt();
        // The count sizes the array directly. For example, a count of 3 allocates long[3] and
        // reads exactly three longs.
        int count = buf.readInt();
        long[] stats = new long[count];
        for (int i = 0; i < count; i++) stats[i] = buf.readLong();

        int objCount = buf.readInt();
        Set<String> objectives = new java.util.HashSet<>();
        for (int i = 0; i < objCount; i++) objectives.add(buf.readUtf());

        int subCount = buf.readInt();
        java.util.Map<String, Integer> submitted = new java.util.HashMap<>();
        for (int i = 0; i < subCount; i++) {
            String id = buf.readUtf();
            submitted.put(id, buf.readInt());
        }

        String familiarFormation = buf.readUtf();
        boolean familiarActive   = buf.readBoolean();
        // Per-formation styles.
        int efCount = buf.readInt();
        java.util.Map<String, FamiliarStyle> styles = new java.util.HashMap<>();
        for (int i = 0; i < efCount; i++) {
            String id = buf.readUtf();
            FamiliarStyle s = new FamiliarStyle();
            s.enabled = buf.readBoolean();
            s.tint    = buf.readInt();
            s.scale   = buf.readFloat();
            s.effect  = buf.readUtf();
            s.name    = buf.readUtf();
            s.block   = buf.readUtf();
            s.block2  = buf.readUtf();
            styles.put(id, s);
        }
        int civismeScore = buf.readInt();
        // Event badges
        int badgeCount = buf.readInt();
        // Iteration order here follows the order of the entries on the wire, which is the server
        // map's iteration order.
        java.util.Map<String, Integer> badges = new java.util.LinkedHashMap<>();
        for (int i = 0; i < badgeCount; i++) { String id = buf.readUtf(); badges.put(id, buf.readInt()); }
        int unlockCount = buf.readInt();
        java.util.Set<String> unlocks = new java.util.LinkedHashSet<>();
        for (int i = 0; i < unlockCount; i++) unlocks.add(buf.readUtf());

        return new SyncPlayerRankPacket(gradeIndex, vipTierOrdinal, staffRankOrdinal, stats, objectives,
            submitted, familiarFormation, familiarActive, styles, civismeScore, badges, unlocks);
    }

    /**
     * This builds the packet on the server from the player's stored data, at the moment it is
     * called.
     */
    public static SyncPlayerRankPacket create(PlayerRankData data) {
        // Stat i holds the value of StatType.values()[i], which is the same indexing that handle
        // uses on the client.
        StatType[] types = StatType.values();
        long[] stats = new long[types.length];
        for (int i = 0; i < types.length; i++) stats[i] = data.getStat(types[i]);
        // Per-objective remaining TTL (seconds) for pending submissions; 0 = call expired.
        java.util.Map<String, Integer> submitted = new java.util.HashMap<>();
        // The cooldown in seconds is multiplied by 1000L, so the product is a long. When there is
        // no config, ttlMs stays 0 and every submission is reported as 0 seconds remaining.
        long ttlMs = Ranks.getConfig() != null ? Ranks.getConfig().getVerificationCallCooldownSeconds() * 1000L : 0L;
        long now   = System.currentTimeMillis();
        for (var e : data.getSubmissions().entrySet()) {
            var s = e.getValue();
            int rem = 0;
            // A submission that was never called (calledAt of 0 or less), or a missing cooldown,
            // leaves rem at 0.
            if (s.calledAt > 0 && ttlMs > 0) {
                // For example, with a 60 s cooldown and calledAt 20 000 ms ago, left is 40 000 ms
                // and rem is 40. Once now passes calledAt plus the TTL, left is 0 or less and rem
                // clamps to 0.
                long left = (s.calledAt + ttlMs) - now;
                // Integer division truncates, so 1 999 ms left is reported as 1 second.
                rem = left > 0 ? (int)(left / 1000) : 0;
            }
            submitted.put(e.getKey(), rem);
        }
        // Copy per-formation styles
        java.util.Map<String, FamiliarStyle> fxCopy = new java.util.HashMap<>();
        // Each style goes through copy() and is placed in a new map, and the other collections
        // below are also wrapped in new collections. Later edits to data's own maps and sets
        // therefore do not change this packet's collections.
        for (var e : data.getFamiliarStyles().entrySet()) fxCopy.put(e.getKey(), e.getValue().copy());
        return new SyncPlayerRankPacket(
            data.getGradeIndex(),
            data.getVipTier().ordinal(),
            data.getStaffRank().ordinal(),
            stats,
            new java.util.HashSet<>(data.getValidatedObjectives()),
            submitted,
            data.getFamiliarFormation(),
            data.isFamiliarActive(),
            fxCopy,
            data.getCivismeScore(),
            new java.util.LinkedHashMap<>(data.getEventBadges()),
            new java.util.LinkedHashSet<>(data.getCosmeticUnlocks())
        );
    }

    public static void handle(SyncPlayerRankPacket msg, IPayloadContext ctx) {
        // enqueueWork defers the updates to the client main thread instead of the network thread.
        ctx.enqueueWork(() -> {
            ClientRankData.setGradeIndex(msg.gradeIndex());
            ClientRankData.setOwnVipTier(VipTier.fromOrdinal(msg.vipTierOrdinal()));
            ClientRankData.setOwnStaffRank(StaffRank.fromOrdinal(msg.staffRankOrdinal()));
            StatType[] types = StatType.values();
            // Taking the minimum of the two lengths tolerates a different number of StatType
            // values on each side. Extra incoming values are ignored, and stats that are not sent
            // keep their previous client value.
            for (int i = 0; i < Math.min(types.length, msg.stats().length); i++) {
                ClientRankData.setStat(types[i], msg.stats()[i]);
            }
            ClientRankData.setValidatedObjectives(msg.validatedObjectives());
            ClientRankData.setOwnSubmitted(msg.submittedRemaining());
            ClientRankData.setOwnFamiliar(msg.familiarFormation(), msg.familiarActive());
            ClientRankData.setFamiliarStyles(msg.familiarStyles());
            ClientRankData.setOwnCivisme(msg.civismeScore());
            ClientRankData.setOwnEventBadges(msg.eventBadges());
            ClientRankData.setOwnUnlocks(msg.cosmeticUnlocks());
            // The version bump comes after every own-state setter, so it follows the complete
            // replacement of this state.
            ClientRankData.bumpVersion();
            // The player can be null when the client has no local player. In that case only the
            // own-state fields above are updated, not the per-UUID entries.
            LocalPlayer localPlayer = Minecraft.getInstance().player;
            if (localPlayer != null) {
                ClientRankData.setPlayerGrade(localPlayer.getUUID(), msg.gradeIndex());
                ClientRankData.setPlayerVipTier(localPlayer.getUUID(), VipTier.fromOrdinal(msg.vipTierOrdinal()));
                ClientRankData.setPlayerStaffRank(localPlayer.getUUID(), StaffRank.fromOrdinal(msg.staffRankOrdinal()));
            }
        });
    }
}
