/*
 * Registers a /discord command that reads the invite URL from the configuration held by Ranks and,
 * when one is set, sends the caller a styled header plus a line whose link opens that URL on click
 * and shows a hint on hover.
 */
package com.solvinix.command;

import com.mojang.brigadier.CommandDispatcher;
import com.solvinix.Ranks;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;

/** /discord : affiche le lien d'invitation Discord de la communauté. */
public class DiscordCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("discord")
            .executes(ctx -> {
                // A null config falls back to an empty string, so a missing config and an unset or
                // blank URL both end in the failure branch below.
                String url = Ranks.getConfig() != null ? Ranks.getConfig().getDiscordInviteUrl() : "";
                if (url == null || url.isEmpty()) {
                    ctx.getSource().sendFailure(
                        Component.literal("Aucun lien Discord configure.").withStyle(ChatFormatting.RED));
                    // Returning 0 tells Brigadier the command failed; the 1 at the end reports
                    // success.
                    return 0;
                }
                // The false flag keeps this reply from being relayed to other operators, so only
                // the caller sees the two lines.
                ctx.getSource().sendSuccess(() ->
                    Component.literal("─── ").withStyle(ChatFormatting.DARK_GRAY)
                        .append(Component.literal("🎧 DISCORD ").withStyle(ChatFormatting.BLUE, ChatFormatting.BOLD))
                        .append(Component.literal("───").withStyle(ChatFormatting.DARK_GRAY)), false);
                ctx.getSource().sendSuccess(() ->
                    Component.literal("  Rejoins la communaute : ").withStyle(ChatFormatting.GRAY)
                        .append(Component.literal(url).withStyle(s -> s
                            .withColor(ChatFormatting.AQUA).withUnderlined(true)
                            .withClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, url))
                            .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                Component.literal("Clique pour ouvrir l'invitation Discord !")
                                    .withStyle(ChatFormatting.GREEN))))), false);
                return 1;
            }));
    }
}
