/*
 * Records votes reported by the votifier mod and runs the configured reward commands. A vote event
 * is handed to the server thread. There the voter's data is found online or loaded offline, the
 * VOTES stat goes up by one, and three interval tiers are checked against the old and new totals.
 * Rewards for an online voter run at once; for an offline voter the commands are queued on their
 * data and saved. deliverPendingRewards later moves such a queue into a delayed delivery, which
 * tick fires after 60 ticks or puts back in the queue if the player has left.
 */
package com.solvinix.integration;

import com.mojang.authlib.GameProfile;
import com.solvinix.Ranks;
import com.solvinix.config.RanksConfig;
import com.solvinix.data.PlayerRankData;
import com.solvinix.data.RanksDatabase;
import com.solvinix.data.StatType;
import com.uberswe.votifier.VoteEvent;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;

public class VotifierIntegration {

    /**
     * Stays false until init finds the votifier mod loaded; the vote handler is registered only in
     * that case.
     */
    private static boolean available = false;

    /**
     * Shared by deliverPendingRewards, which appends deliveries, and tick, which counts them down
     * and removes them.
     */
    private static final java.util.List<DelayedDelivery> delayedDeliveries = new java.util.ArrayList<>();
    /**
     * Record components are final, so the remaining tick count lives in a one-element array that
     * tick decrements in place.
     */
    private record DelayedDelivery(java.util.UUID playerUuid, java.util.List<String> commands, int[] ticksLeft) {}

    public static void init() {
        available = ModList.get().isLoaded("votifier");
        if (available) {
            NeoForge.EVENT_BUS.register(VotifierIntegration.class);
            Ranks.LOGGER.info("Votifier integration enabled - vote tracking active");
        }
    }

    public static boolean isAvailable() {
        return available;
    }

    @SubscribeEvent
    public static void onVote(VoteEvent event) {
        MinecraftServer server = Ranks.getServer();
        if (server == null) return;

        String username = event.getUsername();
        // The username is read from the event first, then the rest of the work is queued to run on
        // the server thread through execute.
        server.execute(() -> handleVote(server, username));
    }

    private static void handleVote(MinecraftServer server, String username) {
        RanksDatabase database = Ranks.getDatabase();
        if (database == null) return;

        ServerPlayer player = server.getPlayerList().getPlayerByName(username);
        PlayerRankData data;

        if (player != null) {
            // Online player
            data = database.getOrCreate(player.getUUID(), player.getName().getString());
        } else {
            // Offline player — resolve UUID via vanilla usercache
            Optional<GameProfile> profile = server.getProfileCache().get(username);
            // A name missing from the server's profile cache cannot be mapped to a UUID, so the
            // vote is not counted at all.
            if (profile.isEmpty()) {
                Ranks.LOGGER.warn("Vote received for unknown player '{}' — cannot resolve UUID", username);
                return;
            }
            UUID uuid = profile.get().getId();
            data = database.loadOffline(uuid);
            // With no stored data for that UUID, a fresh record is started under the vote's
            // username, so this vote makes the total 1.
            if (data == null) {
                data = new PlayerRankData(uuid, username);
            }
        }

        // The previous total is kept so applyTier can tell which multiples of each interval lie
        // between the old and new totals.
        long oldTotal = data.getStat(StatType.VOTES);
        long newTotal = oldTotal + 1L;
        data.setStat(StatType.VOTES, newTotal);

        Ranks.LOGGER.info("Vote recorded for {} ({}, total: {})",
                username, player != null ? "online" : "offline", newTotal);

        RanksConfig cfg = Ranks.getConfig();
        if (cfg != null) {
            // Interval 1 fires on every vote; the two configured intervals fire on their
            // multiples. For example, with the small interval at 5, going from 9 to 10 votes
            // crosses 10 and fires once.
            applyTier(server, player, data, username, oldTotal, newTotal, 1,                       cfg.getVoteRewardCommandEach());
            applyTier(server, player, data, username, oldTotal, newTotal, cfg.getVoteRewardEverySmall(), cfg.getVoteRewardCommandSmall());
            applyTier(server, player, data, username, oldTotal, newTotal, cfg.getVoteRewardEvery(), cfg.getVoteRewardCommand());
        }

        // Only offline data is saved here, which also stores any rewards that applyTier queued on
        // it.
        if (player == null) {
            database.savePlayerData(data);
        }
    }

    /**
     * Fires the reward once for every threshold of an interval tier crossed between
     * the old and the new vote total; offline players get it queued instead.
     */
    private static void applyTier(MinecraftServer server, ServerPlayer player,
                                   PlayerRankData data, String username,
                                   long oldTotal, long newTotal,
                                   int every, String cmd) {
        // A zero or negative interval is skipped, which also keeps the divisions below from
        // dividing by zero.
        if (every <= 0 || cmd == null || cmd.isBlank()) return;
        // Counts the multiples of every in (oldTotal, newTotal]. Example: every 5, old 9, new 10
        // gives 2 - 1 = 1, and the milestone is (1 + 1) * 5 = 10.
        long crossed = (newTotal / every) - (oldTotal / every);
        for (long i = 1; i <= crossed; i++) {
            long milestone = ((oldTotal / every) + i) * every;
            if (player != null) {
                runRewardCommand(server, cmd, username);
                Ranks.LOGGER.info("Vote reward at {} votes (tier every {}) for {}", milestone, every, username);
                // The every-vote tier runs its command silently; only interval tiers announce the
                // milestone to the player.
                if (every > 1) {
                    player.sendSystemMessage(
                        net.minecraft.network.chat.Component.literal("[Ranks] ")
                            .withStyle(net.minecraft.ChatFormatting.GRAY)
                            .append(net.minecraft.network.chat.Component.literal(
                                "\uD83C\uDF89 " + milestone + " votes ! Recompense (tous les " + every + ") debloquee.")
                                .withStyle(net.minecraft.ChatFormatting.GOLD))
                    );
                }
            } else {
                // The raw command is stored with {player} still in it; runRewardCommand puts in
                // the name when the reward is delivered.
                data.queuePendingVoteReward(cmd);
                Ranks.LOGGER.info("Vote reward at {} votes (tier every {}) for offline {} — queued for next login",
                        milestone, every, username);
            }
        }
    }

    /** Dispatches a vote-reward command with {player} substituted and a leading slash stripped. */
    private static void runRewardCommand(MinecraftServer server, String cmd, String username) {
        String resolved = cmd.replace("{player}", username).trim();
        // A leading slash is removed, so configured commands work whether or not they are written
        // with one.
        if (resolved.startsWith("/")) resolved = resolved.substring(1);
        try {
            // Runs from the server's own command source at permission level 4 with output
            // suppressed; a failing command is logged and does not stop later commands in the same
            // loop.
            server.getCommands().performPrefixedCommand(
                server.createCommandSourceStack().withSuppressedOutput().withPermission(4),
                resolved);
        } catch (Exception e) {
            Ranks.LOGGER.error("Vote reward command failed: '{}'", resolved, e);
        }
    }

    /**
     * Moves the player's pending vote rewards into a delayed delivery that fires
     * 60 ticks (3 seconds) later.
     */
    public static void deliverPendingRewards(ServerPlayer player, PlayerRankData data) {
        if (data.getPendingVoteRewards().isEmpty()) return;
        // The queue is copied before it is cleared, so the delivery keeps its commands after the
        // player's list is emptied.
        java.util.List<String> commands = new java.util.ArrayList<>(data.getPendingVoteRewards());
        data.getPendingVoteRewards().clear();
        delayedDeliveries.add(new DelayedDelivery(player.getUUID(), commands, new int[]{60}));
    }

    /** Called every server tick. Fires delayed vote-reward deliveries. */
    public static void tick(MinecraftServer server) {
        if (delayedDeliveries.isEmpty()) return;
        java.util.Iterator<DelayedDelivery> it = delayedDeliveries.iterator();
        while (it.hasNext()) {
            DelayedDelivery d = it.next();
            // Decrements first: a delivery created with 60 fires on the 60th call, when the count
            // reaches 0.
            if (--d.ticksLeft()[0] > 0) continue;
            // Removed before it is handled, so each delivery is processed once whether or not the
            // player is found.
            it.remove();

            ServerPlayer player = server.getPlayerList().getPlayer(d.playerUuid());
            if (player == null) {
                // Player logged out during the delay — re-queue for next login
                RanksDatabase database = Ranks.getDatabase();
                // The commands are appended to the stored queue and saved only when both the
                // database and the player's offline data are available.
                PlayerRankData data = database != null ? database.loadOffline(d.playerUuid()) : null;
                if (data != null) {
                    d.commands().forEach(data::queuePendingVoteReward);
                    database.savePlayerData(data);
                }
                continue;
            }

            String username = player.getName().getString();
            for (String cmd : d.commands()) {
                // Each queued command is resolved with the player's current name.
                runRewardCommand(server, cmd, username);
            }
            Ranks.LOGGER.info("Delivered {} queued vote reward(s) to {}", d.commands().size(), username);

            player.sendSystemMessage(
                net.minecraft.network.chat.Component.literal("[Ranks] ")
                    .withStyle(net.minecraft.ChatFormatting.GRAY)
                    .append(net.minecraft.network.chat.Component.literal(
                        "\uD83C\uDF89 Merci d'avoir vote pendant ton absence ! " + d.commands().size()
                        + " recompense(s) de vote delivree(s).")
                        .withStyle(net.minecraft.ChatFormatting.GOLD))
            );
        }
    }
}
