// Stand-in for net.minecraft.commands.CommandSourceStack, the part the mod calls (see README: stubs/).
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import java.util.function.Supplier;

/**
 * Who runs a command: the server, the player (null for the console), the permission level and
 * the name. Messages to a player go to its sendSystemMessage; to the console they print
 * "[name] text".
 */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;
    private final String textName;
    private final boolean silent;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel, String textName) {
        this(server, player, permissionLevel, textName, false);
    }

    private CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel, String textName,
                               boolean silent) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.silent = silent;
    }

    /** The same source that prints nothing. */
    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(server, player, permissionLevel, textName, true);
    }

    public CommandSourceStack withPermission(int level) {
        return new CommandSourceStack(server, player, level, textName, silent);
    }

    public MinecraftServer getServer() { return server; }

    public Entity getEntity() { return player; }

    public ServerPlayer getPlayer() { return player; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    /**
     * allowLogging is ignored here; in Minecraft a true value also reports the message to the
     * other operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        if (!silent) send(message.get());
    }

    public void sendFailure(Component message) {
        if (!silent) send(message);
    }

    private void send(Component message) {
        if (player != null) player.sendSystemMessage(message);
        else System.out.println("[" + textName + "] " + message.getString());
    }
}
