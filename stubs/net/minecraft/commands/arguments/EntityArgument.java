// Stand-in for net.minecraft.commands.arguments.EntityArgument, the part the mod calls (see README: stubs/).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/** A player given by name; the name is looked up among the online players when the command runs. */
public class EntityArgument implements ArgumentType<String> {
    private EntityArgument() {}

    public static EntityArgument player() { return new EntityArgument(); }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        String playerName = context.getArgument(name, String.class);
        ServerPlayer player = context.getSource().getServer().getPlayerList().getPlayerByName(playerName);
        if (player == null) throw new CommandSyntaxException("No player was found");
        return player;
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        // Only a bare name is read, so a selector such as @p stops at the '@' and fails as empty;
        // Minecraft's EntityArgument also takes selectors and UUIDs.
        String playerName = reader.readUnquotedString();
        if (playerName.isEmpty()) throw reader.error("Expected a player name");
        return playerName;
    }

    /** The names of the online players. */
    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (!(context.getSource() instanceof CommandSourceStack source) || source.getServer() == null) {
            return builder.buildFuture();
        }
        List<String> names = new ArrayList<>();
        for (ServerPlayer p : source.getServer().getPlayerList().getPlayers()) names.add(p.getName().getString());
        return SharedSuggestionProvider.suggest(names, builder);
    }
}
