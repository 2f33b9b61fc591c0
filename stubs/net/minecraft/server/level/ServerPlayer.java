// Stand-in for net.minecraft.server.level.ServerPlayer, the part the mod calls (see README: stubs/).
package net.minecraft.server.level;

import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * A player on the server. What the server sends it (system messages, action bar, titles) is printed
 * as {@code [name] text}.
 */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    private final long lastActionTime = System.currentTimeMillis();
    private int containerCounter;
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    public MinecraftServer getServer() { return server; }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public HolderLookup.Provider registryAccess() { return server.registryAccess(); }

    // ---- what the player is sent

    /** host: prints one line the player is sent. */
    public void print(Component message) {
        System.out.println("[" + getGameProfile().getName() + "] " + message.getString());
    }

    public void sendSystemMessage(Component message) { print(message); }

    /** overlay true: the action bar. Printed either way. */
    public void sendSystemMessage(Component message, boolean overlay) { print(message); }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) { print(message); }

    /** Sounds are not played here; accepted and dropped. */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {}

    /** The TAB list is not drawn here; accepted and dropped. */
    public void refreshTabListName() {}

    // ---- moving

    /**
     * Moves the player to the position in that level (leaving its current level when it is another,
     * then posting PlayerChangedDimensionEvent).
     */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        boolean changed = level != level();
        if (changed) {
            setLevel(level);
            level.addFreshEntity(this);
        }
        moveTo(x, y, z, yRot, xRot);
        if (changed) NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this));
    }

    // ---- permissions and commands

    /** True when the player's op level (from the server's op list) is at least level. */
    public boolean hasPermissions(int level) { return server.getPlayerList().getOpLevel(getUUID()) >= level; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, server.getPlayerList().getOpLevel(getUUID()), getGameProfile().getName());
    }

    // ---- menus

    /** Opens the provider's menu (closing the open one); empty when the provider made none. */
    public OptionalInt openMenu(MenuProvider provider) {
        if (containerMenu != inventoryMenu) closeContainer();
        // Minecraft wraps this id from 100 back to 1; here it only grows.
        int id = ++containerCounter;
        AbstractContainerMenu menu = provider.createMenu(id, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        // The local client is sent the menu: its container screen shows after its next tick.
        Minecraft mc = Minecraft.getInstance();
        Component title = provider.getDisplayName();
        if (isLocalClient()) mc.execute(() -> mc.setScreen(new AbstractContainerScreen<>(menu, title)));
        return OptionalInt.of(id);
    }

    /** Closes the open menu; the local client's screen of that menu closes after its next tick. */
    @Override
    public void closeContainer() {
        AbstractContainerMenu menu = containerMenu;
        super.closeContainer();
        Minecraft mc = Minecraft.getInstance();
        if (isLocalClient()) mc.execute(() -> {
            if (mc.screen instanceof AbstractContainerScreen<?> c && c.getMenu() == menu) mc.setScreen(null);
        });
    }

    /** host: true when this is the player of the local client. */
    private boolean isLocalClient() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && mc.player.getUUID().equals(getUUID());
    }

    // ---- connection state

    /** When the player last did something (milliseconds); here, when it joined. */
    public long getLastActionTime() { return lastActionTime; }

    public boolean hasDisconnected() { return disconnected; }

    /** host: the player left; it is removed from its level. */
    public void onDisconnected() {
        disconnected = true;
        discard();
    }
}
