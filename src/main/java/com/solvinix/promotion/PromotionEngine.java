package com.solvinix.promotion;

import com.solvinix.Ranks;
import com.solvinix.config.GradeDefinition;
import com.solvinix.config.GradeLoader;
import com.solvinix.config.ObjectiveDefinition;
import com.solvinix.config.RanksConfig;
import com.solvinix.data.PlayerRankData;
import com.solvinix.data.RanksDatabase;
import com.solvinix.data.StatType;
import com.solvinix.integration.DiscordWebhook;
import com.solvinix.integration.HudCreatorIntegration;
import com.solvinix.network.FxBurstPacket;
import com.solvinix.network.SyncPlayerRankPacket;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.item.component.Fireworks;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Checks player stats against grade thresholds and triggers promotions.
 * Runs periodically (at the configured check interval) for all online players.
 */
public class PromotionEngine {
    /**
     * Holds no cross-tick state except tickCounter, so a single engine instance is expected per
     * server.
     */
    private final RanksDatabase database;
    private final GradeLoader gradeLoader;
    private final RanksConfig config;
    private final RewardExecutor rewardExecutor;
    private int tickCounter = 0;

    public PromotionEngine(RanksDatabase database, GradeLoader gradeLoader, RanksConfig config, RewardExecutor rewardExecutor) {
        this.database = database;
        this.gradeLoader = gradeLoader;
        this.config = config;
        this.rewardExecutor = rewardExecutor;
    }

    /**
     * Counts server ticks and runs a full check only when the counter reaches the configured
     * interval. An interval of 0 or 1 checks every tick.
     */
    public void tick(MinecraftServer server) {
        tickCounter++;
        if (tickCounter < config.getPromotionCheckIntervalTicks()) return;
        // Resets to zero rather than subtracting, so the next check is exactly one full interval
        // later, whatever the counter had reached.
        tickCounter = 0;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            checkPromotion(player, server);
        }
    }

    /**
     * Check if a player meets the requirements for their next grade(s).
     * Supports multi-grade-up in a single check cycle.
     *
     * @return true if at least one promotion occurred
     */
    public boolean checkPromotion(ServerPlayer player, MinecraftServer server) {
        // Players with no stored rank data are skipped and are never promoted here.
        PlayerRankData data = database.get(player.getUUID());
        if (data == null) return false;

        int currentIndex = data.getGradeIndex();
        int nextIndex = currentIndex + 1;

        // Max grade reached
        if (nextIndex >= gradeLoader.getGradeCount()) return false;

        GradeDefinition nextGrade = gradeLoader.getGrade(nextIndex);

        // Economy integration: if the HUD Creator integration is absent, ignore economy-sourced
        // thresholds so servers without an economy simply don't require money gates.
        boolean economyEnabled = HudCreatorIntegration.isAvailable();

        // Check all stat thresholds
        for (StatType type : StatType.values()) {
            // Economy thresholds are skipped only while the economy integration is unavailable. If
            // it becomes available later, the same thresholds start gating promotions.
            if (!economyEnabled && type.isEconomy()) continue;
            long threshold = nextGrade.getThreshold(type);
            // A threshold of 0 or below means no requirement for that stat. Any single unmet stat
            // stops the whole check before objectives are looked at.
            if (threshold > 0 && data.getStat(type) < threshold) {
                return false; // Not enough
            }
        }

        // Check all additional objectives validated
        List<ObjectiveDefinition> requiredObjectives = gradeLoader.getObjectivesForGrade(nextGrade.id());
        // An empty objective list means the grade has no extra gate.
        for (ObjectiveDefinition obj : requiredObjectives) {
            if (!data.isObjectiveValidated(obj.id())) {
                return false;
            }
        }

        // Promote!
        data.setGradeIndex(nextIndex);
        // The grade index is stored before any effect or message is sent, so every later step, and
        // the recursive re-check, sees the new grade.
        Ranks.onGradeChanged(player, nextIndex);
        // Trigger a client-side burst so the HUD cracker flies across the screen.
        com.solvinix.network.FxBurstPacket.sendAround(
            player, "promotion", nextGrade.color(), nextGrade.displayName(), nextGrade.phase());

        // Build a styled promotion announcement
        GradeDefinition prevGrade = gradeLoader.getGrade(currentIndex);
        // Grade colours are passed straight to fromRgb, so they are expected as plain 0xRRGGBB
        // values.
        Style gradeStyle = Style.EMPTY
                .withColor(TextColor.fromRgb(nextGrade.color()))
                .withBold(true);
        Style borderStyle = Style.EMPTY
                .withColor(TextColor.fromRgb(nextGrade.color()));
        Style prevStyle = Style.EMPTY
                .withColor(TextColor.fromRgb(prevGrade.color()));

        String border = "\u2605\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2605";
        MutableComponent line1 = Component.literal(border)
            .withStyle(borderStyle);
    MutableComponent line2 = Component.literal("    ⬆ ").withStyle(ChatFormatting.GOLD)
        .append(Component.literal("P R O M O T I O N")
            .withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD))
        .append(Component.literal(" ⬆").withStyle(ChatFormatting.GOLD));
    MutableComponent line3 = Component.literal("    ").append(
        Component.literal(player.getName().getString())
            .withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD))
        .append(Component.literal(" : ").withStyle(ChatFormatting.GRAY))
        .append(Component.literal(prevGrade.displayName()).withStyle(prevStyle))
        .append(Component.literal(" ➜ ").withStyle(ChatFormatting.GOLD))
        .append(Component.literal(nextGrade.displayName()).withStyle(gradeStyle));
    // The chat counter shows the zero-based index against the total count. For example, index 3 of
    // 5 grades prints "Grade 3 / 5".
    MutableComponent line4 = Component.literal("    ").append(
        Component.literal("Grade " + nextIndex + " / " + gradeLoader.getGradeCount())
            .withStyle(ChatFormatting.GRAY))
        .append(Component.literal(" — Phase " + nextGrade.phase()).withStyle(borderStyle));
    MutableComponent line5 = Component.literal(border)
            .withStyle(borderStyle);

        // Each line is a separate broadcast, so every online player receives five chat lines per
        // promotion.
        server.getPlayerList().broadcastSystemMessage(line1, false);
        server.getPlayerList().broadcastSystemMessage(line2, false);
        server.getPlayerList().broadcastSystemMessage(line3, false);
        server.getPlayerList().broadcastSystemMessage(line4, false);
        server.getPlayerList().broadcastSystemMessage(line5, false);

        // Spawn fireworks at player position
        spawnPromotionEffects(player, nextGrade.color());

        // Sync new state to client
        PacketDistributor.sendToPlayer(player, SyncPlayerRankPacket.create(data));

        // Execute reward commands
        rewardExecutor.executeRewards(server, player, nextGrade, nextIndex);

        // Send promotion to Discord channel
        sendDiscordPromotion(player, prevGrade, nextGrade, nextIndex);

        // Reward the mentor if this player was a supervised mentee
        rewardMentor(server, player, data, nextGrade);

        // The log line is written after rewards and the Discord post, so a failure logged earlier
        // by those steps appears before it.
        Ranks.LOGGER.info("Player {} promoted to grade {} ({})",
                player.getName().getString(), nextGrade.id(), nextIndex);

        // Recursive: check if they can promote again (multi-grade)
        checkPromotion(player, server);
        // The recursion climbs one grade per call and stops at the first unmet requirement or at
        // the last grade. The depth is therefore bounded by the grade count. Each grade climbed
        // repeats every effect, reward and announcement. The result of the recursive call is
        // ignored; true only means at least this one step happened.
        return true;
    }

    /**
     * Sends the promotion to the Discord webhook as an ANSI block: "⬆ Name : OldGrade ➜ NewGrade (N/M)".
     * Gold for the name, the new grade in its colour. Uses the player's Minecraft head as avatar.
     */
    private void sendDiscordPromotion(ServerPlayer player, GradeDefinition prevGrade,
                                      GradeDefinition nextGrade, int nextIndex) {
        String name = player.getName().getString();
        // Body: green ⬆ + gold bold name + plain old grade + arrow + coloured bold new grade + counter
        String arrow = DiscordWebhook.ansi(DiscordWebhook.ANSI_GREEN, true, "⬆");
        // The Discord counter divides by count minus 1, unlike the chat line. For example, index 3
        // of 5 grades shows "(grade 3/4)" here but "Grade 3 / 5" in chat.
        String body = arrow + " "
                + DiscordWebhook.ansi(33, true, name)         // gold bold
                + " : "
                + prevGrade.displayName()
                + " ➜ "
                + DiscordWebhook.ansi(DiscordWebhook.rgbToAnsi(nextGrade.color()), true, nextGrade.displayName())
                + "  (grade " + nextIndex + "/" + (gradeLoader.getGradeCount() - 1) + ")";
        // ANSI colour codes render only inside the wrapped code block, so the body must not be
        // sent unwrapped.
        String content = DiscordWebhook.wrapAnsiBlock(body);
        DiscordWebhook.send(name, DiscordWebhook.mcHeadsAvatar(name), content);
    }

    /**
     * If this player has a mentor, issue a configurable reward command with {mentor}/{mentee} placeholders.
     */
    private void rewardMentor(MinecraftServer server, ServerPlayer mentee,
                              PlayerRankData menteeData, GradeDefinition nextGrade) {
        UUID mentorId = menteeData.getMentor();
        // The mentor is read from the mentee's data on every promotion, so a mentor can be
        // rewarded repeatedly as the mentee climbs grades.
        if (mentorId == null) return;   // Solo promotion — no mentor to reward

        String cmd = config.getMentorRewardCommand();
        if (cmd == null || cmd.isBlank()) return;   // Reward disabled in config

        ServerPlayer mentor = server.getPlayerList().getPlayer(mentorId);
        // An offline mentor gets no reward, and nothing is queued for later.
        if (mentor == null) return; // Mentor offline

        // Player names are substituted unescaped into the command text.
        String resolved = cmd
                .replace("{mentor}", mentor.getName().getString())
                .replace("{mentee}", mentee.getName().getString());

        try {
            // The command runs as the server at permission level 4 with output suppressed.
            // Failures are only logged, and the chat notice to the mentor is still sent.
            server.getCommands().performPrefixedCommand(
                    server.createCommandSourceStack().withSuppressedOutput().withPermission(4), resolved);
        } catch (Exception e) {
            Ranks.LOGGER.warn("Mentor reward command failed: {}", e.getMessage());
        }

        mentor.sendSystemMessage(
                Component.literal("[Ranks] ").withStyle(net.minecraft.ChatFormatting.GRAY)
                        .append(Component.literal("Votre filleul ").withStyle(net.minecraft.ChatFormatting.GREEN))
                        .append(Component.literal(mentee.getName().getString()).withStyle(net.minecraft.ChatFormatting.AQUA))
                        .append(Component.literal(" a ete promu ").withStyle(net.minecraft.ChatFormatting.GREEN))
                        .append(Component.literal(nextGrade.displayName())
                                .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(nextGrade.color()))))
                        .append(Component.literal(" — recompense de mentorat recue !")
                                .withStyle(net.minecraft.ChatFormatting.GOLD)));
    }

    /**
     * The sound reaches only the promoted player, while the firework entity is spawned into the
     * world for everyone nearby to see.
     */
    private void spawnPromotionEffects(ServerPlayer player, int gradeColor) {
    // Play a satisfying "promotion" cue to the promoted player only.
    player.playNotifySound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1.0f, 1.0f);

        // Spawn a firework at the player
        ServerLevel level = player.serverLevel();

    // Firework explosions use plain RGB ints (no alpha channel).
    FireworkExplosion explosion = new FireworkExplosion(
        FireworkExplosion.Shape.LARGE_BALL,
        IntList.of(gradeColor),          // primary color (pure RGB, no alpha)
        IntList.of(0xFFFFFF),    // fade color
        true, true
    );

        ItemStack fireworkStack = new ItemStack(Items.FIREWORK_ROCKET);
        // Flight duration 1 with a single explosion in the grade's colour, fading to white.
        fireworkStack.set(DataComponents.FIREWORKS, new Fireworks(1, List.of(explosion)));

        FireworkRocketEntity firework = new FireworkRocketEntity(
            level, player.getX(), player.getY(), player.getZ(), fireworkStack);
        level.addFreshEntity(firework);
    }
}
