package com.solvinix.moderation;

import com.solvinix.Ranks;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Read-only and edit-capable staff access to another player's inventory and
 * Ender Chest.
 *
 * <p><b>Live editing</b>: for an online player the staff menu is backed
 * directly by the player's real inventory/ender-chest containers, so slot
 * moves are instant and persistent. No snapshot is taken; once the target
 * disconnects, the inventory view stops being {@code stillValid} and closes.
 *
 * <p><b>Offline editing</b>: an offline player's data is loaded straight from
 * their {@code playerdata/<uuid>.dat}, shown in a menu backed by an
 * {@link OfflineContainer}, and written back when the menu closes. The
 * session is tracked so (a) two staffers can't open the same player's offline
 * data at once and (b) the target logging in mid-session aborts the write.
 */
public final class StaffInventories {
    private StaffInventories() { }

    // -------------------------------------------------------- shared helpers

    // Slot layout of the 45-slot inventory view.
    private static final int INV_SLOTS = 45;   // 36 main + 4 armor + 1 offhand (+4 unused)
    /**
     * Indices 0..35 line up with Inventory.items, so view slot equals item index for hotbar and
     * main.
     */
    private static final int MAIN = 36;        // hotbar(9) + main(27)
    /**
     * Armor index 0 is feet, matching EquipmentSlot.getIndex for armor slots, which armorFits
     * compares against.
     */
    private static final int ARMOR = 4;        // view slots 36..39, feet→head
    private static final int OFFHAND_INDEX = 40; // offhand.get(0)

    // Values of the offline "which" selector
    private static final int OFFLINE_TAG_INVENTORY = 0;
    private static final int OFFLINE_TAG_ENDER = 1;

    /** True if {@code stack} may be worn at armor slot {@code armorIdx} (0..3). */
    private static boolean armorFits(ItemStack stack, int armorIdx) {
        Equipable eq = Equipable.get(stack);
        if (eq == null) return false;
        EquipmentSlot es = eq.getEquipmentSlot();
        // Non-armor equipables such as the offhand or body slots fail isArmor and are refused.
        return es.isArmor() && es.getIndex() == armorIdx;
    }

    // -------------------------------------------------------- live (online)

    /**
     * A {@link Container} view straight onto an online player's real
     * inventory. Slot accessors read/write the live lists, so moves apply
     * immediately. Layout: hotbar 0-8, main 9-35, armor 36-39 (boots→head),
     * offhand 40, slots 41-44 empty and unusable.
     *
     * <p>{@link #stillValid} fails once the target disconnects or is no longer
     * the instance tracked by the server, which closes the menu.
     */
    private static final class LiveInventoryContainer implements Container {
        private final ServerPlayer target;

        LiveInventoryContainer(ServerPlayer target) { this.target = target; }

        private Inventory inv() { return target.getInventory(); }

        @Override public int getContainerSize() { return INV_SLOTS; }

        @Override public boolean isEmpty() {
            for (int i = 0; i < INV_SLOTS; i++) if (!getItem(i).isEmpty()) return false;
            return true;
        }

        @Override public ItemStack getItem(int slot) {
            // Returns the live stack object, so split in removeItem mutates the target's inventory
            // in place.
            if (slot < MAIN) return inv().items.get(slot);                  // hotbar + main
            if (slot < OFFHAND_INDEX) return inv().armor.get(slot - MAIN);  // 36..39 = armor[0..3]
            if (slot == OFFHAND_INDEX) return inv().offhand.get(0);         // 40 = offhand
            return ItemStack.EMPTY;
        }

        @Override public ItemStack removeItem(int slot, int amount) {
            ItemStack s = getItem(slot);
            if (s.isEmpty()) return ItemStack.EMPTY;
            ItemStack out = s.split(amount);
            // Marking the real inventory changed lets the server resync it to the target's client.
            setChanged();
            return out;
        }

        @Override public ItemStack removeItemNoUpdate(int slot) {
            ItemStack s = getItem(slot);
            if (s.isEmpty()) return ItemStack.EMPTY;
            setItem(slot, ItemStack.EMPTY);
            return s;
        }

        @Override public void setItem(int slot, ItemStack stack) {
            if (slot < MAIN) inv().items.set(slot, stack);
            else if (slot < OFFHAND_INDEX) inv().armor.set(slot - MAIN, stack);
            else if (slot == OFFHAND_INDEX) inv().offhand.set(0, stack);
            setChanged();
        }

        @Override public void setChanged() {
            inv().setChanged();
        }

        @Override public boolean stillValid(Player player) {
            // Valid only while the target is still connected AND still the
            // instance tracked by the server (guards against a respawn instance).
            return !target.hasDisconnected()
                && target.isAlive()
                && target.server.getPlayerList().getPlayer(target.getUUID()) == target;
        }

        @Override public boolean canPlaceItem(int slot, ItemStack stack) {
            // Armor slots only take matching armor pieces.
            if (slot > OFFHAND_INDEX) return false;  // unused filler slots
            // Slot 40, the offhand, falls through and accepts any item.
            if (slot >= MAIN && slot < OFFHAND_INDEX) return armorFits(stack, slot - MAIN);
            return true;
        }

        @Override public void clearContent() {
            // Stops at the offhand; filler slots 41..44 have no backing storage.
            for (int i = 0; i <= OFFHAND_INDEX; i++) setItem(i, ItemStack.EMPTY);
        }
    }

    /** In-memory container holding an offline player's items until they are written back. */
    private static final class OfflineContainer implements Container {
        final NonNullList<ItemStack> items;
        final boolean inventoryLayout;   // true for the 45-slot Inventory, false for the 27 ender chest
        /**
         * Any mutation counts, even one that puts back the same item, so write-back happens on any
         * touch.
         */
        boolean changed = false;         // flipped by any mutation so we only write back on a real edit

        OfflineContainer(int size, boolean inventoryLayout) {
            this.items = NonNullList.withSize(size, ItemStack.EMPTY);
            this.inventoryLayout = inventoryLayout;
        }

        @Override public int getContainerSize() { return items.size(); }

        @Override public boolean isEmpty() {
            for (ItemStack s : items) if (!s.isEmpty()) return false;
            return true;
        }

        @Override public ItemStack getItem(int slot) {
            return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
        }

        @Override public ItemStack removeItem(int slot, int amount) {
            // ContainerHelper returns an empty stack for a bad slot or zero amount, which leaves
            // changed untouched.
            ItemStack out = ContainerHelper.removeItem(items, slot, amount);
            if (!out.isEmpty()) setChanged();
            return out;
        }

        @Override public ItemStack removeItemNoUpdate(int slot) {
            ItemStack s = items.get(slot);
            if (s.isEmpty()) return ItemStack.EMPTY;
            items.set(slot, ItemStack.EMPTY);
            setChanged();
            return s;
        }

        @Override public void setItem(int slot, ItemStack stack) {
            items.set(slot, stack);
            setChanged();
        }

        @Override public void setChanged() { changed = true; }

        @Override public boolean stillValid(Player player) { return true; }

        @Override public boolean canPlaceItem(int slot, ItemStack stack) {
            // Same armor rules as the online inventory view; ender chest accepts all.
            if (!inventoryLayout) return true;
            if (slot > OFFHAND_INDEX) return false;
            if (slot >= MAIN && slot < OFFHAND_INDEX) return armorFits(stack, slot - MAIN);
            return true;
        }

        /**
         * Clearing does not mark the container changed, so a clear alone would not be written
         * back.
         */
        @Override public void clearContent() { items.clear(); }
    }

    /**
     * Chest menu used for both editing and viewing. In read-only mode the
     * {@link #clicked} / {@link #quickMoveStack} / {@link #canDragTo} /
     * {@link #canTakeItemForPickAll} entry points are blocked so a viewer
     * cannot mutate the target's items. {@code onClose} runs when the menu is
     * removed.
     */
    private static final class ViewMenu extends ChestMenu {
        private final boolean readOnly;
        private final Runnable onClose;

        ViewMenu(MenuType<?> type, int id, Inventory viewerInv, Container container,
                 int rows, boolean readOnly, Runnable onClose) {
            super(type, id, viewerInv, container, rows);
            this.readOnly = readOnly;
            this.onClose = onClose;
            // Container slots honour the container's placement rules (armor, unused fillers).
            for (int i = 0; i < rows * 9; i++) {
                Slot old = slots.get(i);
                Slot s = new Slot(container, i, old.x, old.y) {
                    @Override public boolean mayPlace(ItemStack stack) {
                        return container.canPlaceItem(getContainerSlot(), stack);
                    }
                };
                s.index = old.index;
                slots.set(i, s);
            }
        }

        /** Optional extra validity source; the menu closes once it is no longer valid. */
        Container validWhile;

        @Override public boolean stillValid(Player player) {
            return super.stillValid(player) && (validWhile == null || validWhile.stillValid(player));
        }

        @Override public void clicked(int slotId, int button, ClickType clickType, Player player) {
            // Dropping the click entirely also stops shift-clicks, swaps and drops from the
            // staff's own inventory into the view.
            if (readOnly) return;
            super.clicked(slotId, button, clickType, player);
        }

        @Override public ItemStack quickMoveStack(Player player, int index) {
            return readOnly ? ItemStack.EMPTY : super.quickMoveStack(player, index);
        }

        @Override public boolean canDragTo(Slot slot) {
            return !readOnly && super.canDragTo(slot);
        }

        @Override public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
            return !readOnly && super.canTakeItemForPickAll(stack, slot);
        }

        @Override public void removed(Player player) {
            super.removed(player);
            // Runs after the parent's removal so the container has its final contents when the
            // offline write-back reads them.
            if (onClose != null) onClose.run();
        }
    }

    public static void openInventory(ServerPlayer staff, ServerPlayer target, boolean edit) {
        // Live container: slot clicks inside the menu mutate the target's real
        // inventory directly; no snapshot is taken.
        Container c = new LiveInventoryContainer(target);
        String title = "Inventaire de " + target.getName().getString()
            + (edit ? "" : " (lecture)");
        staff.openMenu(new SimpleMenuProvider(
            (id, inv, p) -> new ViewMenu(MenuType.GENERIC_9x5, id, inv, c, 5, !edit, null),
            Component.literal(title)));
        StaffAudit.record(staff.getUUID(), staff.getName().getString(),
            target.getUUID(), target.getName().getString(),
            "invsee", edit ? "edition" : "lecture", "panel");
    }

    public static void openEnderChest(ServerPlayer staff, ServerPlayer target, boolean edit) {
        // PlayerEnderChestContainer IS the live container for the online player.
        PlayerEnderChestContainer enderChestInventory = target.getEnderChestInventory();
        String title = "Enderchest de " + target.getName().getString()
            + (edit ? "" : " (lecture)");
        staff.openMenu(new SimpleMenuProvider(
            (id, inv, p) -> {
                ViewMenu m = new ViewMenu(MenuType.GENERIC_9x3, id, inv, enderChestInventory, 3, !edit, null);
                m.validWhile = new LiveInventoryContainer(target);
                return m;
            },
            Component.literal(title)));
        StaffAudit.record(staff.getUUID(), staff.getName().getString(),
            target.getUUID(), target.getName().getString(),
            "enderchest", edit ? "edition" : "lecture", "panel");
    }

    // ===================================================== offline editing

    /**
     * One offline session. Tracks everything needed to (a) refuse a second
     * staffer opening the same player's data, (b) abort the write if the
     * target logs in mid-edit, and (c) write the edited stacks back into the
     * player's {@code playerdata/<uuid>.dat} — only once.
     */
    private static final class OfflineSession {
        final UUID target;
        final String targetName;
        final UUID staff;
        final int which;                 // 0 = Inventory, otherwise EnderItems
        final boolean edit;
        final OfflineContainer container;
        /**
         * Only the Inventory or EnderItems list is replaced in this tag; every other saved field
         * is written back as read.
         */
        final CompoundTag root;          // the full .dat, kept to write back only this part
        AbstractContainerMenu menu;      // the staff's open menu (set by the menu factory)
        boolean finished = false;        // guards double write-back

        OfflineSession(UUID target, String targetName, UUID staff, int which, boolean edit,
                       OfflineContainer container, CompoundTag root) {
            this.target = target; this.targetName = targetName; this.staff = staff;
            this.which = which; this.edit = edit; this.container = container; this.root = root;
        }
    }

    private static final Map<UUID, OfflineSession> sessions = new ConcurrentHashMap<>();
    private static int tickCounter = 0;

    /** Path of a player's {@code playerdata} file. */
    private static Path playerDataFile(MinecraftServer server, UUID uuid) {
        return server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(uuid + ".dat");
    }

    /** True if the target has any saved data on this server (i.e. has played). */
    public static boolean hasOfflineData(MinecraftServer server, UUID uuid) {
        return Files.exists(playerDataFile(server, uuid));
    }

    /**
     * Open an OFFLINE view/edit of {@code target}'s inventory ({@code which == 0})
     * or Ender Chest (any other value). Loads the saved {@code playerdata/<uuid>.dat},
     * shows it in a generic container menu, and writes the edited part back on close.
     *
     * <p>Refuses with a message if the target is ONLINE (the live mode applies
     * there), already has an active offline session by another staffer, or
     * has no saved data.
     *
     * @return true if the menu was opened.
     */
    public static boolean openOffline(ServerPlayer staff, UUID target, String targetName,
                                      int which, boolean edit) {
        MinecraftServer server = staff.server;

        // An online target must use the live view, since the file on disk may be overwritten by
        // the server when they leave.
        if (server.getPlayerList().getPlayer(target) != null) {
            fail(staff, "Ce joueur est en ligne : utilise la vue en direct.");
            return false;
        }
        OfflineSession existing = sessions.get(target);
        // A finished session still in the map does not block a new one.
        if (existing != null && !existing.finished) {
            fail(staff, "Un autre membre du staff consulte deja les objets de ce joueur.");
            return false;
        }
        Path file = playerDataFile(server, target);
        if (!Files.exists(file)) {
            fail(staff, "Aucune donnee d'inventaire pour ce joueur (jamais connecte ?).");
            return false;
        }

        CompoundTag root;
        try {
            // The unlimited heap lets very large player files load without a size limit.
            root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        } catch (Exception e) {
            Ranks.LOGGER.error("Failed to read playerdata of {}", target, e);
            fail(staff, "Lecture du fichier joueur impossible (voir la console).");
            return false;
        }
        HolderLookup.Provider registries = server.registryAccess();

        // Build the in-memory container from the saved list.
        OfflineContainer container;
        if (which == OFFLINE_TAG_INVENTORY) {
            container = new OfflineContainer(INV_SLOTS, true);
            if (root.contains("Inventory", Tag.TAG_LIST)) {
                ListTag list = root.getList("Inventory", Tag.TAG_COMPOUND);
                for (int i = 0; i < list.size(); i++) {
                    CompoundTag t = list.getCompound(i);
                    // The slot byte is read unsigned so 100..103 and 150 keep their values.
                    int slot = t.getByte("Slot") & 0xFF;
                    ItemStack stack = ItemStack.parse(registries, t).orElse(ItemStack.EMPTY);
                    // Map vanilla Slot ids → our 45-slot layout (same as the online menu):
                    //   0..35  → hotbar + main (item index)
                    //   100..103 → armor 36..39 (boots→head)
                    //   150    → offhand 40
                    int idx = -1;
                    if (slot < MAIN) idx = slot;
                    else if (slot >= 100 && slot < 100 + ARMOR) idx = MAIN + (slot - 100);
                    else if (slot == 150) idx = OFFHAND_INDEX;
                    if (idx >= 0) container.items.set(idx, stack);
                }
            }
        } else {
            container = new OfflineContainer(27, false);
            if (root.contains("EnderItems", Tag.TAG_LIST)) {
                ListTag list = root.getList("EnderItems", Tag.TAG_COMPOUND);
                for (int i = 0; i < list.size(); i++) {
                    CompoundTag t = list.getCompound(i);
                    int slot = t.getByte("Slot") & 0xFF;
                    // Ender chest slots 27 and above are dropped the same way.
                    if (slot < 27) container.items.set(slot, ItemStack.parse(registries, t).orElse(ItemStack.EMPTY));
                }
            }
        }
        // Start clean so a no-op open writes nothing back.
        container.changed = false;

        OfflineSession session = new OfflineSession(target, targetName, staff.getUUID(),
            which, edit, container, root);
        // Registered before the menu opens so the factory's close callback and tick can find it.
        sessions.put(target, session);

        String what = which == OFFLINE_TAG_INVENTORY ? "Inventaire" : "Enderchest";
        String title = what + " de " + targetName + " (hors ligne" + (edit ? "" : ", lecture") + ")";
        MenuType<?> type = which == OFFLINE_TAG_INVENTORY ? MenuType.GENERIC_9x5 : MenuType.GENERIC_9x3;
        int rows = which == OFFLINE_TAG_INVENTORY ? 5 : 3;

        staff.openMenu(new SimpleMenuProvider(
            (id, inv, p) -> {
                ViewMenu m = new ViewMenu(type, id, inv, container, rows, !edit,
                    () -> finish(session, server, true));
                // openMenu runs the factory synchronously; a null menu afterwards means the open
                // was refused.
                session.menu = m;
                return m;
            },
            Component.literal(title)));

        if (session.menu == null) {
            // openMenu didn't create the menu — drop the session.
            sessions.remove(target);
            return false;
        }
        StaffAudit.record(staff.getUUID(), staff.getName().getString(), target, targetName,
            which == OFFLINE_TAG_INVENTORY ? "invsee" : "enderchest",
            "hors ligne, " + (edit ? "edition" : "lecture"), "panel");
        return true;
    }

    /**
     * End an offline session and (if {@code write} and it was an edit with real
     * changes) write the edited container back into the target's playerdata.
     * Idempotent. Safe to call from the menu's {@code removed} callback.
     */
    private static void finish(OfflineSession s, MinecraftServer server, boolean write) {
        if (s.finished) return;
        s.finished = true;
        // Two-argument remove only drops this session, not a newer one for the same target.
        sessions.remove(s.target, s);
        if (!write || !s.edit || !s.container.changed) return;
        // If the target logged in meanwhile, they own the data now; drop the edit.
        if (server.getPlayerList().getPlayer(s.target) != null) {
            Ranks.LOGGER.warn("Offline inventory edit of {} dropped: player logged in meanwhile", s.targetName);
            return;
        }
        try {
            HolderLookup.Provider registries = server.registryAccess();
            ListTag list = new ListTag();
            if (s.which == OFFLINE_TAG_INVENTORY) {
                for (int i = 0; i <= OFFHAND_INDEX; i++) {
                    ItemStack st = s.container.items.get(i);
                    if (st.isEmpty()) continue;
                    // Maps back to vanilla ids: 0..35 unchanged, 36..39 to 100..103, 40 to 150;
                    // e.g. view slot 38 is written as 102.
                    int slot = i < MAIN ? i : i < OFFHAND_INDEX ? 100 + (i - MAIN) : 150;
                    CompoundTag t = new CompoundTag();
                    t.putByte("Slot", (byte) slot);
                    list.add(st.save(registries, t));
                }
                s.root.put("Inventory", list);
            } else {
                for (int i = 0; i < 27; i++) {
                    ItemStack st = s.container.items.get(i);
                    if (st.isEmpty()) continue;
                    CompoundTag t = new CompoundTag();
                    t.putByte("Slot", (byte) i);
                    list.add(st.save(registries, t));
                }
                s.root.put("EnderItems", list);
            }
            // The player file is overwritten directly; a failure after this is only logged and the
            // session stays finished.
            NbtIo.writeCompressed(s.root, playerDataFile(server, s.target));
            // Audit the saved edit.
            ServerPlayer staff = server.getPlayerList().getPlayer(s.staff);
            // The staff may have left already, as when called from onPlayerLeft, so the name falls
            // back to "?".
            String staffName = staff != null ? staff.getName().getString() : "?";
            StaffAudit.record(s.staff, staffName, s.target, s.targetName,
                s.which == OFFLINE_TAG_INVENTORY ? "invsee" : "enderchest",
                "hors ligne, modifications enregistrees", "panel");
        } catch (Exception e) {
            Ranks.LOGGER.error("Failed to write playerdata of {}", s.target, e);
        }
    }

    /**
     * A player joined: if they have an active OFFLINE session, close it
     * WITHOUT writing (they own the file now).
     */
    public static void onPlayerJoined(ServerPlayer joined) {
        OfflineSession s = sessions.get(joined.getUUID());
        if (s == null) return;
        // Discard their pending edits, then close the staffer's menu so no
        // stale session lingers.
        s.finished = true;
        sessions.remove(joined.getUUID());
        ServerPlayer staff = joined.server.getPlayerList().getPlayer(s.staff);
        if (staff != null) {
            // Only closes if the staff still has this session's menu open, not some other menu
            // they moved on to.
            if (staff.containerMenu == s.menu) staff.closeContainer();
            staff.sendSystemMessage(Component.literal(
                "[Staff] " + s.targetName + " vient de se connecter : la session hors ligne est fermee sans enregistrement.")
                .withStyle(ChatFormatting.YELLOW));
        }
    }

    /** A staffer disconnected: flush (write back) their open offline session. */
    public static void onPlayerLeft(ServerPlayer left) {
        for (OfflineSession s : new ArrayList<>(sessions.values())) {
            // Iterates over a copy because finish removes sessions from the map.
            if (s.staff.equals(left.getUUID())) finish(s, left.server, true);
        }
    }

    /** Periodic watchdog: close orphaned sessions (staffer closed the menu or left), write back edits. */
    public static void tick(MinecraftServer server) {
        if (sessions.isEmpty()) return;
        // Counted only while sessions exist, so the first check comes about 20 ticks after one
        // opens.
        if (++tickCounter < 20) return;  // ~1s cadence
        tickCounter = 0;
        for (OfflineSession s : new ArrayList<>(sessions.values())) {
            if (s.finished) { sessions.remove(s.target, s); continue; }
            ServerPlayer staff = server.getPlayerList().getPlayer(s.staff);
            // Session is dead if the staffer logged out or no longer has the
            // session's menu open.
            boolean gone = staff == null || (s.menu != null && staff.containerMenu != s.menu);
            if (gone) finish(s, server, true);
        }
    }

    /** Close every open offline session with a write-back. */
    public static void closeAll() {
        MinecraftServer server = Ranks.getServer();
        for (OfflineSession s : new ArrayList<>(sessions.values())) {
            // Without a server, sessions are dropped unwritten by the clear below.
            if (server != null) finish(s, server, true);
        }
        sessions.clear();
    }

    private static void fail(ServerPlayer staff, String msg) {
        staff.sendSystemMessage(Component.literal("[Staff] " + msg).withStyle(ChatFormatting.RED));
    }

    /** Players currently under an offline session. */
    public static List<UUID> activeOfflineTargets() {
        return new ArrayList<>(sessions.keySet());
    }
}
