// Stand-in for net.minecraft.server.players.PlayerList, the part the mod calls (see README: stubs/).
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelResource;

/** The players online (in join order), their op levels and the ban list. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, Integer> opLevels = new HashMap<>();
    private final UserBanList bans;

    public PlayerList(MinecraftServer server) {
        this.server = server;
        this.bans = new UserBanList(server.getWorldPath(LevelResource.ROOT).resolve("banned-players.json"));
    }

    /**
     * Read-only here; Minecraft returns its own list, which can be changed.
     */
    public List<ServerPlayer> getPlayers() { return Collections.unmodifiableList(players); }

    /** The online player with that name (case ignored), or null. */
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer p : players) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    public int getPlayerCount() { return players.size(); }

    /** Sends the message to every player and prints it on the console. */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        System.out.println("[Server] " + message.getString());
        for (ServerPlayer p : List.copyOf(players)) p.sendSystemMessage(message, overlay);
    }

    public UserBanList getBans() { return bans; }

    /** host: the player's op level (0 when not an op). */
    public int getOpLevel(UUID uuid) { return opLevels.getOrDefault(uuid, 0); }

    /**
     * host: a player joins with the offline-mode UUID of its name, op level 4 when op. It stands on
     * the overworld's surface at 0, 0 and is remembered by the profile cache. A player the ban list
     * holds is refused (the reason is printed) and null is returned.
     */
    public ServerPlayer join(String name, boolean op) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        GameProfile profile = new GameProfile(uuid, name);
        if (bans.isBanned(profile)) {
            UserBanListEntry ban = bans.get(profile);
            System.out.println("[" + name + "] Disconnected: You are banned from this server. Reason: " + ban.getReason()
                    + (ban.getExpires() != null ? " (until " + ban.getExpires() + ")" : ""));
            return null;
        }
        server.getProfileCache().add(profile);
        if (op) opLevels.put(uuid, 4);
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, profile);
        player.setPos(0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0), 0.5);
        players.add(player);
        level.addFreshEntity(player);
        load(player);
        for (ServerPlayer p : players) p.connection.send(ClientboundPlayerInfoUpdatePacket.createPlayerInitializing(List.of(player)));
        return player;
    }

    /** host: the player leaves the server and its level (and everyone's player list); its inventory and ender chest are saved. */
    public void leave(ServerPlayer player) {
        players.remove(player);
        for (ServerPlayer p : players) p.connection.send(new ClientboundPlayerInfoRemovePacket(List.of(player.getUUID())));
        save(player);
        player.onDisconnected();
    }

    /** host: the player's file, {@code playerdata/<uuid>.dat}. */
    private Path dataFile(ServerPlayer player) {
        return server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(player.getUUID() + ".dat");
    }

    /** host: writes the inventory (slots 0-35, armor 100-103, offhand 150) and the ender chest to the player's file. */
    private void save(ServerPlayer player) {
        HolderLookup.Provider regs = server.registryAccess();
        Inventory inv = player.getInventory();
        ListTag items = new ListTag();
        for (int i = 0; i < inv.items.size(); i++) put(items, inv.items.get(i), i, regs);
        for (int i = 0; i < inv.armor.size(); i++) put(items, inv.armor.get(i), 100 + i, regs);
        put(items, inv.offhand.get(0), 150, regs);
        ListTag ender = new ListTag();
        Container chest = player.getEnderChestInventory();
        for (int i = 0; i < chest.getContainerSize(); i++) put(ender, chest.getItem(i), i, regs);
        CompoundTag root = new CompoundTag();
        root.put("Inventory", items);
        root.put("EnderItems", ender);
        try {
            Files.createDirectories(dataFile(player).getParent());
            NbtIo.writeCompressed(root, dataFile(player));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void put(ListTag list, ItemStack stack, int slot, HolderLookup.Provider regs) {
        if (stack.isEmpty()) return;
        CompoundTag t = new CompoundTag();
        t.putByte("Slot", (byte) slot);
        list.add(stack.save(regs, t));
    }

    /** host: reads back the inventory and ender chest the player's file holds, if there is one. */
    private void load(ServerPlayer player) {
        if (!Files.exists(dataFile(player))) return;
        HolderLookup.Provider regs = server.registryAccess();
        CompoundTag root;
        try {
            root = NbtIo.readCompressed(dataFile(player), NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Inventory inv = player.getInventory();
        ListTag items = root.getList("Inventory", Tag.TAG_COMPOUND);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag t = items.getCompound(i);
            int slot = t.getByte("Slot") & 0xFF;
            ItemStack stack = ItemStack.parse(regs, t).orElse(ItemStack.EMPTY);
            if (slot < 36) inv.items.set(slot, stack);
            else if (slot >= 100 && slot < 104) inv.armor.set(slot - 100, stack);
            else if (slot == 150) inv.offhand.set(0, stack);
        }
        ListTag ender = root.getList("EnderItems", Tag.TAG_COMPOUND);
        for (int i = 0; i < ender.size(); i++) {
            CompoundTag t = ender.getCompound(i);
            player.getEnderChestInventory().setItem(t.getByte("Slot") & 0xFF, ItemStack.parse(regs, t).orElse(ItemStack.EMPTY));
        }
    }
}
