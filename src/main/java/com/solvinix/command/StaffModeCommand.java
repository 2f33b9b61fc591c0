/*
 * Registers a no-argument "/staff" command that switches staff mode for the calling player. It
 * fails for non-player sources and for players with no rank record or a staff rank of NONE.
 * Otherwise it hands off to StaffModeManager.toggle.
 */
package com.solvinix.command;

import com.mojang.brigadier.CommandDispatcher;
import com.solvinix.Ranks;
import com.solvinix.data.PlayerRankData;
import com.solvinix.data.StaffRank;
import com.solvinix.staff.StaffModeManager;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class StaffModeCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.literal("staff")
                .executes(ctx -> toggle(ctx.getSource()))
        );
    }

    private static int toggle(CommandSourceStack source) {
        Entity entity = source.getEntity();
        if (!(entity instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("Cette commande ne peut être utilisée que par un joueur."));
            return 0;
        }
        // The database itself is checked for null, and a null database is treated like an unknown
        // player, so the command fails instead of throwing.
        PlayerRankData data = Ranks.getDatabase() != null ? Ranks.getDatabase().get(player.getUUID()) : null;
        if (data == null || data.getStaffRank() == StaffRank.NONE) {
            source.sendFailure(Component.literal("Vous devez être staff pour utiliser cette commande.")
                .withStyle(ChatFormatting.RED));
            return 0;
        }
        StaffModeManager.toggle(player, player.server);
        // Brigadier result: 1 on success, 0 for each failure path.
        return 1;
    }
}
