package com.solvinix.moderation;

import com.solvinix.Ranks;
import com.solvinix.data.DeathRecord;
import com.solvinix.data.PlayerJournal;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Gives a player's lost items back, reading from the death records
 * (see {@link DeathRecord}). Two modes, one code path:
 *
 * <ul>
 *   <li><b>all</b> ({@code index < 0}): every still-unrefunded top-level loss of the death.</li>
 *   <li><b>one</b> ({@code index >= 0}): a single loss.</li>
 * </ul>
 *
 * <p>Online recipients get direct equipping/insertion/drop + a chat message. Offline recipients
 * get the items written into their {@code .dat}. The refund is refused while a staff member has
 * that player's offline inventory open.</p>
 */
public final class RefundService {

    private RefundService() {}

    public record Result(int refunded, int skipped, int dropped, String message) {}

    /**
     * @param index death-log item index, or {@code < 0} for the "all" mode (whole death).
     */
    public static Result refund(ServerPlayer staff, UUID target, String targetName,
                                PlayerJournal journal, DeathRecord rec, int index) {
        MinecraftServer server = staff.server;
        HolderLookup.Provider regs = server.registryAccess();

        // ---- 1. Selection (already-refunded entries are skipped, so re-running is a no-op) ----
        List<Integer> wanted = new ArrayList<>();
        // In "all" mode only top-level entries are taken; nested contents are assumed to come back
        // with their container.
        if (index < 0) {
            for (int i = 0; i < rec.items().size(); i++) {
                DeathRecord.ItemEntry e = rec.items().get(i);
                if (e.topLevel() && !e.refunded()) wanted.add(i);
            }
        } else {
            // An index past the end, or one already refunded, leaves the list empty and reaches
            // the no-op result.
            if (index < rec.items().size() && !rec.items().get(index).refunded()) wanted.add(index);
        }
        if (wanted.isEmpty()) return new Result(0, 0, 0, "Rien a rembourser (deja rendu).");

        // ---- 2. Refuse an offline write while a staff member has the offline inventory open ----
        ServerPlayer online = server.getPlayerList().getPlayer(target);
        // The check applies only to offline targets, because only the offline path writes the .dat
        // that an open editor would overwrite.
        if (online == null && StaffInventories.activeOfflineTargets().contains(target)) {
            return new Result(0, wanted.size(), 0,
                    "Un membre du staff a l'inventaire hors ligne de ce joueur ouvert : ferme-le d'abord.");
        }

        // ---- 3. Rebuild the stacks (skipping entries that cannot be rebuilt) ----
        List<ItemStack> stacks = new ArrayList<>();
        List<Integer> indices = new ArrayList<>();
        int skipped = 0;
        for (int i : wanted) {
            DeathRecord.ItemEntry e = rec.items().get(i);
            if (!DeathLogService.rebuildable(e, regs)) { skipped++; continue; }
            ItemStack s = DeathLogService.toStack(e, regs);
            // A backpack stack is rebuilt with its recorded contents, which matches "all" mode
            // leaving nested entries out.
            if (e.isBackpack()) s = BackpackCompat.rebuild(s, e, rec);
            stacks.add(s);
            indices.add(i);
        }

        long now = System.currentTimeMillis();
        String by = staff.getName().getString();
        int refunded = 0;
        int dropped = 0;

        if (online != null) {
            for (int k = 0; k < stacks.size(); k++) {
                DeathRecord.ItemEntry e = rec.items().get(indices.get(k));
                ItemStack s = stacks.get(k);
                boolean placed = false;
                // Armor goes to its slot first, then a curio slot, then the inventory; whatever
                // doesn't fit is dropped at the player's feet.
                if (e.topLevel() && "Armure".equals(e.group())) placed = equipArmor(online, s);
                // A copy is passed, so s stays usable for the inventory fallback if the curio
                // equip fails.
                if (!placed && e.isCurio()) placed = DeathLogService.equipCurio(online, e, s.copy());
                if (!placed) {
                    for (ItemStack chunk : chunks(s)) {
                        // dropped counts chunks, not losses, so one oversized stack can add
                        // several.
                        if (!online.getInventory().add(chunk)) { online.drop(chunk, false); dropped++; }
                    }
                }
                // Online refunds always count as done: every stack ends up equipped, in the
                // inventory or on the ground.
                e.markRefunded(now, by);
                refunded++;
            }
            online.inventoryMenu.broadcastChanges();
            online.sendSystemMessage(Component.literal("[Staff] ").withStyle(ChatFormatting.GOLD)
                    .append(Component.literal(by + " t'a rendu " + refunded + " objet(s) perdu(s) lors de ta mort du "
                            + fmt(rec.at()) + "."
                            + (dropped > 0 ? " Inventaire plein : " + dropped + " objet(s) depose(s) a tes pieds." : ""))
                            .withStyle(ChatFormatting.GREEN)));
        } else {
            int[] result = writeOffline(server, target, regs, stacks, indices, rec, now, by);
            if (result == null) return new Result(0, wanted.size(), 0,
                    "Fichier joueur illisible ou absent : remboursement impossible hors ligne.");
            refunded = result[0];
            // Losses that found no room in the file stay unrefunded and can be retried later.
            skipped += result[1]; // losses without room count as "not restored"
        }

        // The whole death is marked refunded only once every top-level loss is.
        if (rec.allTopLevelRefunded() && !rec.refunded()) rec.markRefunded(now, by);
        journal.touch();
        JournalService.saveDirty();

        StaffAudit.record(staff.getUUID(), by, target, targetName, "refund",
                (index < 0 ? "mort du " + fmt(rec.at()) + " complete"
                        : "objet " + rec.items().get(index).id() + " (mort du " + fmt(rec.at()) + ")")
                        + " : " + refunded + " rendu(s)"
                        + (skipped > 0 ? ", " + skipped + " impossible(s)" : "")
                        + (online == null ? " [hors ligne]" : ""),
                "panel");

        String msg = refunded + " objet(s) rendu(s)"
                + (online == null ? " (ecrits dans le fichier joueur hors ligne)" : "")
                + (dropped > 0 ? ", " + dropped + " depose(s) au sol (inventaire plein)" : "")
                + (skipped > 0 ? ", " + skipped + " non rendu(s) (objet inconnu ou plus de place hors ligne)" : "")
                + ".";
        return new Result(refunded, skipped, dropped, msg);
    }

    /** Puts a piece of armor in its natural slot. False (-> bag insertion) when the slot is
     *  occupied or the item is not an armor piece. */
    private static boolean equipArmor(ServerPlayer p, ItemStack s) {
        EquipmentSlot slot;
        try {
            // The call is guarded, so any item that throws during slot lookup falls back to
            // inventory insertion.
            slot = p.getEquipmentSlotForItem(s);
        } catch (Throwable t) {
            return false;
        }
        if (slot == null || !slot.isArmor()) return false;
        if (!p.getItemBySlot(slot).isEmpty()) return false;
        p.setItemSlot(slot, s);
        return true;
    }

    /**
     * Appends the items to the offline player's inventory list, in free slots 0-35.
     * Returns {@code {refunded, noRoom}} (the file is left untouched when nothing fits), or null
     * when the file is absent, cannot be read or cannot be written.
     */
    private static int[] writeOffline(MinecraftServer server, UUID target, HolderLookup.Provider regs,
                                      List<ItemStack> stacks, List<Integer> indices, DeathRecord rec,
                                      long now, String by) {
        Path file = server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(target + ".dat");
        if (!Files.exists(file)) return null;
        CompoundTag root;
        try {
            root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        } catch (Exception e) {
            Ranks.LOGGER.error("Refund: failed to read playerdata of {}", target, e);
            return null;
        }
        ListTag list = root.contains("Inventory", Tag.TAG_LIST) ? root.getList("Inventory", Tag.TAG_COMPOUND)
                : new ListTag();
        Set<Integer> used = new HashSet<>();
        // Slot is read as an unsigned byte; armor and offhand slots land outside 0-35 and so never
        // block the main slots.
        for (int i = 0; i < list.size(); i++) used.add(list.getCompound(i).getByte("Slot") & 0xFF);
        int refunded = 0;
        int noRoom = 0;
        for (int k = 0; k < stacks.size(); k++) {
            List<ItemStack> parts = chunks(stacks.get(k));
            // All-or-nothing per loss: a half-restored stack corrupts counts worse than a full skip.
            int free = 0;
            // All chunks of a loss must fit before any is written. For example, 3 free slots and a
            // 4-chunk loss means the loss is skipped.
            for (int s = 0; s < 36; s++) if (!used.contains(s)) free++;
            if (free < parts.size()) { noRoom++; continue; }
            for (ItemStack part : parts) {
                int slot = -1;
                for (int s = 0; s < 36; s++) if (!used.contains(s)) { slot = s; break; }
                CompoundTag t = (CompoundTag) part.save(regs);
                t.putByte("Slot", (byte) slot);
                list.add(t);
                used.add(slot);
            }
            rec.items().get(indices.get(k)).markRefunded(now, by);
            refunded++;
        }
        // When nothing fit, the file is not written at all.
        if (refunded > 0) {
            root.put("Inventory", list);
            try {
                NbtIo.writeCompressed(root, file);
            } catch (Exception e) {
                Ranks.LOGGER.error("Refund: failed to write playerdata of {}", target, e);
                // Nothing reached the disk: undo the flags so a retry is possible.
                for (int k = 0; k < stacks.size(); k++) {
                    DeathRecord.ItemEntry en = rec.items().get(indices.get(k));
                    // Only the flags set in this call carry refundedAt == now; older refunds keep
                    // theirs.
                    if (en.refundedAt() == now) en.markRefunded(0, "");
                }
                return null;
            }
        }
        return new int[] { refunded, noRoom };
    }

    /** Splits a stack into max-stack-size chunks (never mutates the input). */
    static List<ItemStack> chunks(ItemStack s) {
        List<ItemStack> out = new ArrayList<>();
        int max = Math.max(1, s.getMaxStackSize());
        // A stack that already fits is returned as-is, not copied, so callers must not mutate it
        // if the original is still needed.
        if (s.getCount() <= max) { out.add(s); return out; }
        for (int left = s.getCount(); left > 0; ) {
            int n = Math.min(max, left);
            out.add(s.copyWithCount(n));
            left -= n;
        }
        return out;
    }

    static String fmt(long epochMs) {
        // Uses the server's default time zone.
        return Instant.ofEpochMilli(epochMs).atZone(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("dd/MM HH:mm"));
    }
}
