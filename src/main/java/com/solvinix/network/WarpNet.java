package com.solvinix.network;

import com.solvinix.Ranks;
import com.solvinix.data.PlayerRankData;
import com.solvinix.data.RanksDatabase;
import com.solvinix.data.StaffRank;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** Shared helpers for the warps network. */
public final class WarpNet {

    private WarpNet() {}

    /**
     * Grants the warp owner reputation — but only when the owner is a
     * *regular* player: staff accounts are skipped entirely.
     *
     * Server-thread only (mutates player data + sends packets).
     * Handles offline owners by loading their data from the database.
     */
    public static void awardOwnerReputation(UUID ownerId, int amount, String reason) {
        // Zero or negative amounts and a null owner do nothing, so the award can be switched off
        // by setting the configured value to 0.
        if (amount <= 0 || ownerId == null) return;
        RanksDatabase db = Ranks.getDatabase();
        if (db == null) return;

        // Online player uses the active record; offline loads from DB
        PlayerRankData data = db.get(ownerId);
        // Records already held by the database are saved by its normal path. Only records loaded
        // from offline storage need an explicit save.
        boolean loaded = (data != null);
        if (data == null) {
            data = db.loadOffline(ownerId);
        }
        if (data == null) return;
        if (data.getStaffRank() != StaffRank.NONE) return;

        int gained = data.addReputation(amount);
        // The amount actually added may be less than asked, for example at a cap. Nothing is saved
        // or shown when the gain is zero.
        if (gained <= 0) return;

        if (!loaded) {
            // Offline player: persist the changed reputation
            db.savePlayerData(data);
        }

        MinecraftServer server = Ranks.getServer();
        if (server == null) return;
        // Even with a held record the owner may be offline; only online owners get the sync packet
        // and message.
        ServerPlayer p = server.getPlayerList().getPlayer(ownerId);
        if (p == null) return; // Owner is offline

        PacketDistributor.sendToPlayer(
                p, SyncValidationInfoPacket.create(data));
        p.sendSystemMessage(Component.literal("[Ranks] ")
                .withStyle(ChatFormatting.GRAY)
                .append(Component.literal("+" + gained + " reputation")
                        .withStyle(ChatFormatting.GREEN))
                .append(Component.literal(" — " + reason)
                        .withStyle(ChatFormatting.GRAY)));
    }
}
