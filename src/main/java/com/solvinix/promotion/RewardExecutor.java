/*
 * Runs the reward commands for a promotion. It looks up the command list by grade id, fills each
 * entry's placeholders from the player and grade, and runs it as a server command. A command that
 * throws is logged, and the remaining commands still run.
 */
package com.solvinix.promotion;

import com.solvinix.Ranks;
import com.solvinix.config.GradeDefinition;
import com.solvinix.config.GradeLoader;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Executes reward commands when a player gets promoted to a new grade.
 * Replaces {player} and {rank} / {rank_name} / {rank_number} placeholders.
 */
public class RewardExecutor {
    private final GradeLoader gradeLoader;

    public RewardExecutor(GradeLoader gradeLoader) {
        this.gradeLoader = gradeLoader;
    }

    public void executeRewards(MinecraftServer server, ServerPlayer player, GradeDefinition grade, int gradeIndex) {
        List<String> commands = gradeLoader.getRewards(grade.id());
        if (commands.isEmpty()) return;

        // Built once and shared by every command. Permission level 4 lets reward commands use
        // operator-level commands, and suppressed output keeps their feedback out of chat.
        CommandSourceStack source = server.createCommandSourceStack()
                .withPermission(4)
                .withSuppressedOutput();

        for (String rawCmd : commands) {
            String cmd = rawCmd
                    .replace("{player}", player.getName().getString())
                    .replace("{rank}", grade.id())
                    .replace("{rank_name}", grade.displayName())
                    .replace("{rank_number}", String.valueOf(gradeIndex + 1));

            try {
                server.getCommands().performPrefixedCommand(source, cmd);
                Ranks.LOGGER.debug("Executed reward command for {}: {}", player.getName().getString(), cmd);
            } catch (Exception e) {
                Ranks.LOGGER.error("Failed to execute reward command '{}' for player {}",
                        cmd, player.getName().getString(), e);
            }
        }
    }
}
