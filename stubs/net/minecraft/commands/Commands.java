// Stand-in for net.minecraft.commands.Commands, the part the mod calls (see README: stubs/).
package net.minecraft.commands;

import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContextBuilder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.CommandEvent;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The server's command dispatcher and the helpers the mod builds its trees with. */
public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** host: the vanilla private message, {@code /msg <player> <message>} (also {@code tell} and {@code w}). */
    public Commands() {
        for (String name : new String[]{"msg", "tell", "w"}) {
            // Only one player name is taken and plain system messages are sent; Minecraft's /msg
            // takes a selector that may match several players and sends a styled chat message.
            dispatcher.register(literal(name).then(argument("targets", EntityArgument.player())
                    .then(argument("message", StringArgumentType.greedyString()).executes(ctx -> {
                        ServerPlayer to = EntityArgument.getPlayer(ctx, "targets");
                        String text = StringArgumentType.getString(ctx, "message");
                        String from = ctx.getSource().getPlayer() != null
                                ? ctx.getSource().getPlayer().getName().getString() : "Server";
                        to.sendSystemMessage(Component.literal(from + " whispers to you: " + text));
                        ctx.getSource().sendSuccess(() -> Component.literal(
                                "You whisper to " + to.getName().getString() + ": " + text), false);
                        return 1;
                    }))));
        }
        // host: the vanilla /give <targets> <item> [count] (level 2); an id without a namespace is minecraft's.
        ArgumentType<Item> item = reader -> {
            int start = reader.getCursor();
            while (reader.canRead() && reader.peek() != ' ') reader.skip();
            String id = reader.getString().substring(start, reader.getCursor());
            ResourceLocation rl = ResourceLocation.tryParse(id);
            Item found = rl == null ? null : BuiltInRegistries.ITEM.get(rl);
            if (found != null) return found;
            reader.setCursor(start);
            throw reader.error("Unknown item '" + id + "'");
        };
        dispatcher.register(literal("give").requires(s -> s.hasPermission(2))
                .then(argument("targets", EntityArgument.player()).then(argument("item", item)
                        .executes(ctx -> give(ctx, 1))
                        .then(argument("count", IntegerArgumentType.integer(1))
                                .executes(ctx -> give(ctx, IntegerArgumentType.getInteger(ctx, "count")))))));
    }

    /** The items go into the player's inventory; what does not fit drops at their feet. */
    private static int give(CommandContext<CommandSourceStack> ctx, int count) throws CommandSyntaxException {
        ServerPlayer to = EntityArgument.getPlayer(ctx, "targets");
        // The whole count goes in as one stack; Minecraft's /give splits it into stacks of the
        // item's maximum size and refuses counts above a cap.
        ItemStack stack = new ItemStack(ctx.getArgument("item", Item.class), count);
        String name = stack.getHoverName().getString();
        if (!to.getInventory().add(stack)) to.drop(stack, false);
        ctx.getSource().sendSuccess(() -> Component.literal(
                "Gave " + count + " [" + name + "] to " + to.getName().getString()), true);
        return 1;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    /**
     * Runs a typed line (a leading '/' is dropped) as {@code source}. A syntax error, or an error
     * thrown by the command, is sent to the source as a failure message.
     */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        // The event gets unparsed results holding only the source and the line, and results a
        // listener sets are ignored; NeoForge parses first and runs the event's results.
        if (NeoForge.EVENT_BUS.post(new CommandEvent(new ParseResults<>(new CommandContextBuilder<>(source),
                new StringReader(line)))).isCanceled()) return;
        try {
            dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: "
                + e));
        }
    }
}
