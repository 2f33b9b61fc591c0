/*
 * Applies an event reward to one player's stored rank data and, if that player is online, notifies
 * them and refreshes their client. grant loads the record from the rank database and applies each
 * non-empty part of the reward. It saves only when something changed, then looks up the online
 * player. For that player it sends chat lines, an effect burst for a newly unlocked cosmetic, and
 * two sync packets built from the updated record. grantAll calls grant for each UUID in turn.
 */
package com.solvinix.events;

import com.solvinix.Ranks;
import com.solvinix.data.Cosmetics;
import com.solvinix.data.EventReward;
import com.solvinix.data.PlayerRankData;
import com.solvinix.data.RanksDatabase;
import com.solvinix.network.FxBurstPacket;
import com.solvinix.network.SyncPlayerRankPacket;
import com.solvinix.network.SyncValidationInfoPacket;

import java.util.Collection;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** Distributes EventReward payouts to finishing players. Works for online players and offline accounts. */
public final class EventRewards {

    private EventRewards() {}

    public static void grant(MinecraftServer server, UUID uuid, EventReward reward, String reason) {
        // A null or empty reward or a null UUID grants nothing; a missing database or record below
        // also ends the call silently, so nothing is saved or sent.
        if (reward == null || reward.isEmpty() || uuid == null) return;
        RanksDatabase db = Ranks.getDatabase();
        if (db == null) return;
        PlayerRankData d = db.loadOffline(uuid);
        if (d == null) return;
        boolean changed = false;
        String newUnlock = null; // key of a newly unlocked exclusive cosmetic
        if (reward.reputation != 0) { d.addReputation(reward.reputation); changed = true; }
        if (reward.civisme != 0)    { d.restoreCivisme(reward.civisme);   changed = true; }
        if (!reward.badge.isEmpty())    { d.addEventBadge(reward.badge);  changed = true; }
        if (!reward.cosmeticType.isEmpty() && !reward.cosmeticId.isEmpty()) {
            // The unlock key joins type and id with a colon, e.g. type "hat" and id "crown" give
            // "hat:crown".
            String key = reward.cosmeticType + ":" + reward.cosmeticId;
            if (d.addCosmeticUnlock(key)) { changed = true; newUnlock = key; }
        }
        // Saving happens before any message, so the sync packets below carry the stored state; if
        // the only part was a cosmetic already owned, nothing is saved.
        if (changed) db.savePlayerData(d);
        ServerPlayer online = server.getPlayerList().getPlayer(uuid);
        if (online != null) {
            online.sendSystemMessage(Component.literal("[Evenements] ").withStyle(ChatFormatting.GOLD)
                    .append(Component.literal("Recompense : " + reward.label()).withStyle(ChatFormatting.GREEN))
                    .append(Component.literal("  (" + reason + ")").withStyle(ChatFormatting.GRAY)));
            // The unlock notice and burst appear only when addCosmeticUnlock reported true, so an
            // already-owned cosmetic shows just the reward line.
            if (newUnlock != null) {
                online.sendSystemMessage(Component.literal("✦ ").withStyle(ChatFormatting.LIGHT_PURPLE)
                        .append(Component.literal("Cosmetique exclusif debloque : ").withStyle(ChatFormatting.GOLD))
                        .append(Component.literal(Cosmetics.labelFor(reward.cosmeticType, reward.cosmeticId))
                                .withStyle(ChatFormatting.WHITE))
                        .append(Component.literal("  — a equiper dans l'onglet Cosmetiques / Familiers.")
                                .withStyle(ChatFormatting.GRAY)));
                FxBurstPacket.sendAround(online, "event_win", 0xFF6AD5,
                        com.solvinix.data.Cosmetics.labelFor(reward.cosmeticType, reward.cosmeticId), 0);
            }
            // Both packets are built from d after the changes above.
            PacketDistributor.sendToPlayer(online, SyncValidationInfoPacket.create(d));
            PacketDistributor.sendToPlayer(online, SyncPlayerRankPacket.create(d));
        }
    }

    public static void grantAll(MinecraftServer server, Collection<UUID> uuids, EventReward reward, String reason) {
        for (UUID u : uuids) grant(server, u, reward, reason);
    }
}
