package com.solvinix.moderation;

import com.solvinix.data.DeathRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Captures a player's inventory at the moment of death and rebuilds the items from it.
 *
 * <p>The snapshot covers every slot of the vanilla inventory (hotbar, main inventory,
 * armour and offhand), equipped curios and the <em>contents</em> of whatever the player kept
 * in those slots: vanilla bundles and containers, backpacks and any item exposing an
 * item-handler capability.
 *
 * <p>Each item is saved with its full data, so it can be recreated as it was when the player
 * died.
 */
public final class DeathLogService {

    private DeathLogService() {}

    public static final String GROUP_INVENTORY = "Inventaire";
    public static final String GROUP_HOTBAR = "Barre d'action";
    public static final String GROUP_ARMOR = "Armure";
    public static final String GROUP_OFFHAND = "Main secondaire";
    public static final String GROUP_CURIOS = "Curios";

    private static final String[] ARMOR_LABELS = {"Bottes", "Jambieres", "Plastron", "Casque"};

    /** Maximum number of slots read from a single holder; anything past it is ignored. */
    private static final int MAX_CONTAINER_SLOTS = 256;

    /** Depth of the backpack-in-backpack recursion, on top of the top-level items. */
    private static final int MAX_DEPTH = 2;

    /** Captures the death into the victim's journal, trimmed to the configured size. */
    public static void record(ServerPlayer dead, DamageSource source) {
        try {
            com.solvinix.config.RanksConfig cfg = com.solvinix.Ranks.getConfig();
            // A death journal size of zero or less turns death logging off entirely, and no
            // snapshot is taken.
            if (cfg == null || cfg.getJournalDeathSize() <= 0) return;
            DeathRecord rec = snapshot(dead, source);
            JournalService.get(dead.getUUID(), dead.getName().getString())
                    .addDeath(rec, cfg.getJournalDeathSize());
        } catch (Throwable t) {
            // Any failure, including errors from optional mod integrations, is logged and
            // swallowed so that a broken snapshot never interrupts the player's death.
            com.solvinix.Ranks.LOGGER.warn("Death snapshot of {} failed", dead.getName().getString(), t);
        }
    }

    /** Builds a {@link DeathRecord} from the player's current state. */
    public static DeathRecord snapshot(ServerPlayer dead, DamageSource source) {
        HolderLookup.Provider regs = dead.registryAccess();
        List<DeathRecord.ItemEntry> items = new ArrayList<>();

        // Holders whose contents we still have to expand, with the entry they produced.
        List<Pending> containers = new ArrayList<>();

        Inventory inv = dead.getInventory();
        for (int i = 0; i < inv.items.size(); i++) {
            ItemStack s = inv.items.get(i);
            if (s.isEmpty()) continue;
            // Indices 0 to 8 are the hotbar; the main inventory restarts its numbering at 1, so
            // index 9 is labelled "Case 1" and index 35 "Case 27".
            String group = i < 9 ? GROUP_HOTBAR : GROUP_INVENTORY;
            String label = i < 9 ? "Case " + (i + 1) : "Case " + (i - 8);
            DeathRecord.ItemEntry e = add(items, group, label, s, regs, 0);
            collect(containers, s, label, e);
        }
        for (int i = 0; i < inv.armor.size(); i++) {
            ItemStack s = inv.armor.get(i);
            if (s.isEmpty()) continue;
            // Armour is stored feet first, so index 0 is boots and index 3 the helmet; any extra
            // armour slot past the four labels gets a numbered fallback.
            String label = i < ARMOR_LABELS.length ? ARMOR_LABELS[i] : "Armure " + (i + 1);
            DeathRecord.ItemEntry e = add(items, GROUP_ARMOR, label, s, regs, 0);
            collect(containers, s, label, e);
        }
        for (int i = 0; i < inv.offhand.size(); i++) {
            ItemStack s = inv.offhand.get(i);
            if (s.isEmpty()) continue;
            DeathRecord.ItemEntry e = add(items, GROUP_OFFHAND, GROUP_OFFHAND, s, regs, 0);
            collect(containers, s, "main secondaire", e);
        }

        // Equipped curios.
        curios(dead, items, containers, regs);

        // Expand the contents of every container, level by level. A backpack inside a backpack
        // is opened too, up to MAX_DEPTH.
        int depth = 1;
        // Breadth-first expansion: depth 1 opens containers held directly by the player, depth 2
        // opens containers found inside those, and anything deeper is recorded but not opened.
        List<Pending> level = containers;
        while (depth <= MAX_DEPTH && !level.isEmpty()) {
            List<Pending> next = new ArrayList<>();
            for (Pending p : level) {
                String holderName = p.stack().getHoverName().getString();
                String group = "Contenu de " + holderName + " (" + p.label() + ")";
                // Ties the holder's own entry to the group its contents are listed under, so the
                // holder can be matched with its contents later.
                if (p.entry() != null) p.entry().withContentsGroup(group);

                List<ItemStack> inside = contents(p.stack(), regs);
                for (int j = 0; j < inside.size(); j++) {
                    ItemStack s = inside.get(j);
                    if (s.isEmpty()) continue;
                    String label = "Case " + (j + 1);
                    // The entry depth equals the nesting level, so top-level items are 0 and
                    // contents of a bag held by the player are 1.
                    DeathRecord.ItemEntry e = add(items, group, label, s, regs, depth);
                    // Nested holders are queued for the next level only, so an item is never
                    // expanded twice at the same depth.
                    collect(next, s, holderName + " › case " + (j + 1), e);
                }

                // Backpack upgrades are listed in their own group, apart from the storage contents.
                net.neoforged.neoforge.items.IItemHandler up = p.entry() != null && p.entry().isBackpack()
                        ? BackpackCompat.upgrades(p.stack(), regs) : null;
                // Upgrades are listed but never queued, so a container sitting in an upgrade slot
                // is not opened.
                if (up != null) {
                    String ugroup = "Upgrades de " + holderName + " (" + p.label() + ")";
                    // Capped like every other holder so that an oversized handler cannot inflate
                    // the record.
                    int n = Math.min(MAX_CONTAINER_SLOTS, up.getSlots());
                    for (int j = 0; j < n; j++) {
                        ItemStack s = up.getStackInSlot(j);
                        if (!s.isEmpty()) add(items, ugroup, "Upgrade " + (j + 1), s, regs, depth);
                    }
                }
            }
            level = next;
            depth++;
        }

        String cause = causeOf(dead, source);
        return new DeathRecord(System.currentTimeMillis(),
                cause,
                dead.level().dimension().location().toString(),
                dead.getBlockX(), dead.getBlockY(), dead.getBlockZ(),
                dead.experienceLevel,
                items);
    }

    private static String causeOf(ServerPlayer dead, DamageSource source) {
        if (source == null) return "mort";
        String msg;
        try {
            // Localizing the message can throw for damage types from mods; the raw message id is
            // used instead.
            msg = source.getLocalizedDeathMessage(dead).getString();
        } catch (Throwable t) {
            msg = source.getMsgId();
        }
        Entity by = source.getEntity();
        // Adds the killer's name only for non-player killers whose name the death message does not
        // already contain, so a mob named by a name tag is not repeated.
        if (by != null && !(by instanceof ServerPlayer) && !msg.contains(by.getName().getString())) {
            msg = msg + " (" + by.getName().getString() + ")";
        }
        return msg;
    }

    /** Appends one stack and returns the entry it produced. */
    private static DeathRecord.ItemEntry add(List<DeathRecord.ItemEntry> out, String group, String label,
                                             ItemStack s, HolderLookup.Provider regs, int depth) {
        String id = BuiltInRegistries.ITEM.getKey(s.getItem()).toString();
        String snbt;
        try {
            // Stacks above 99 are saved as a single item; the real count is kept in the entry.
            ItemStack saved = s.getCount() > 99 ? s.copyWithCount(1) : s;
            snbt = saved.save(regs).toString();
        } catch (Throwable t) {
            // An empty SNBT string makes toStack produce the barrier fallback for this entry.
            snbt = "";
        }
        DeathRecord.ItemEntry e = new DeathRecord.ItemEntry(group, label, id, s.getCount(), snbt, depth);
        // Backpacks with their own storage also record a snapshot of it.
        java.util.UUID bag = com.solvinix.moderation.BackpackCompat.storageUuid(s);
        if (bag != null) {
            net.minecraft.nbt.CompoundTag st = com.solvinix.moderation.BackpackCompat.storageSnapshot(s);
            // An absent storage snapshot is stored as an empty compound rather than null.
            e.withStorage(bag.toString(),
                    st != null ? st.toString() : "{}");
        }
        out.add(e);
        return e;
    }

    private record Pending(ItemStack stack, String label, DeathRecord.ItemEntry entry) {}

    private static void collect(List<Pending> into, ItemStack s, String label, DeathRecord.ItemEntry entry) {
        if (hasContents(s)) into.add(new Pending(s, label, entry));
    }

    private static boolean hasContents(ItemStack s) {
        // Known backpacks count as containers even without a bundle, container or item handler.
        if (BackpackCompat.kindOf(s) != null) return true;
        if (s.has(DataComponents.BUNDLE_CONTENTS)) return true;
        if (s.has(DataComponents.CONTAINER)) return true;
        try {
            // Capability lookups run mod code and may throw; such items are then treated as plain
            // items.
            return s.getCapability(Capabilities.ItemHandler.ITEM) != null;
        } catch (Throwable t) {
            return false;
        }
    }

    /** Reads the contents of a container, whatever its kind. */
    private static List<ItemStack> contents(ItemStack holder, HolderLookup.Provider regs) {
        List<ItemStack> out = new ArrayList<>();

        IItemHandler h = null;
        try {
            h = holder.getCapability(Capabilities.ItemHandler.ITEM);
        } catch (Throwable ignored) {
        }
        // No usable item handler: fall back to the backpack compatibility layer.
        if (h == null || h.getSlots() == 0) {
            // A handler with zero slots is treated as missing, since some backpacks expose an
            // empty handler while their real inventory is reachable only through the compatibility
            // layer.
            h = BackpackCompat.inventory(holder, regs);
        }
        if (h != null) {
            int n = Math.min(MAX_CONTAINER_SLOTS, h.getSlots());
            for (int i = 0; i < n; i++) {
                try {
                    out.add(h.getStackInSlot(i));
                } catch (Throwable t) {
                    // An unreadable slot still takes its place in the list, so the slot numbers of
                    // the following items stay correct.
                    out.add(ItemStack.EMPTY);
                }
            }
            // An empty list falls through to the vanilla container and bundle components.
            if (!out.isEmpty()) return out;
        }

        ItemContainerContents cc = holder.get(DataComponents.CONTAINER);
        if (cc != null) {
            cc.stream().forEach(out::add);
            return out;
        }
        BundleContents bc = holder.get(DataComponents.BUNDLE_CONTENTS);
        if (bc != null) {
            for (ItemStack s : bc.items()) out.add(s);
        }
        return out;
    }

    // ---------------------------------------------------------------- Curios, by reflection.

    /** Curios is an optional dependency: we must never link against it directly. */
    private static Boolean curiosPresent = null;
    private static java.lang.reflect.Method curiosGetInventory;
    private static java.lang.reflect.Method curiosGetCurios;
    private static java.lang.reflect.Method curiosGetStacks;
    private static java.lang.reflect.Method curiosGetCosmetic;
    private static java.lang.reflect.Method curiosSetEquipped;
    private static java.lang.reflect.Method curiosGetStacksHandler;

    public static boolean curios() {
        // The lookup runs once; both success and failure are cached, so a missing Curios install
        // costs one failed class load per server.
        if (curiosPresent != null) return curiosPresent;
        try {
            Class<?> api = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            curiosGetInventory = api.getMethod("getCuriosInventory",
                    net.minecraft.world.entity.LivingEntity.class);
            Class<?> handler = Class.forName("top.theillusivec4.curios.api.type.capability.ICuriosItemHandler");
            curiosGetCurios = handler.getMethod("getCurios");
            curiosSetEquipped = handler.getMethod("setEquippedCurio", String.class, int.class, ItemStack.class);
            curiosGetStacksHandler = handler.getMethod("getStacksHandler", String.class);
            Class<?> stacks = Class.forName("top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler");
            curiosGetStacks = stacks.getMethod("getStacks");
            curiosGetCosmetic = stacks.getMethod("getCosmeticStacks");
            // Only set once every method has resolved, so a partial API match counts as absent and
            // the Method fields are never used half-filled.
            curiosPresent = true;
            com.solvinix.Ranks.LOGGER.info("Curios API detected: equipped curios are included in death snapshots and refunds.");
        } catch (Throwable t) {
            curiosPresent = false;
        }
        return curiosPresent;
    }

    private static void curios(ServerPlayer p, List<DeathRecord.ItemEntry> out,
                               List<Pending> containers, HolderLookup.Provider regs) {
        if (!curios()) return;
        try {
            Object opt = curiosGetInventory.invoke(null, p);
            // The API returns an Optional; anything else, or an empty one, means the player has no
            // curios inventory.
            if (!(opt instanceof Optional<?> o) || o.isEmpty()) return;
            Object handler = o.get();
            Object curios = curiosGetCurios.invoke(handler);
            if (!(curios instanceof Map<?, ?> map)) return;

            for (Map.Entry<?, ?> en : map.entrySet()) {
                String slotId = String.valueOf(en.getKey());
                // the equipped stacks, then the cosmetic ones
                for (int pass = 0; pass < 2; pass++) {
                    // Pass 0 reads the equipped stacks and pass 1 the cosmetic ones; the label and
                    // the curio flag record which pass produced an entry.
                    Object stacks = pass == 0 ? curiosGetStacks.invoke(en.getValue())
                                              : curiosGetCosmetic.invoke(en.getValue());
                    if (!(stacks instanceof IItemHandler h)) continue;
                    for (int i = 0; i < h.getSlots(); i++) {
                        ItemStack s = h.getStackInSlot(i);
                        if (s.isEmpty()) continue;
                        // The slot number is appended only when the slot type has more than one
                        // slot, such as "ring 2".
                        String label = slotId + (h.getSlots() > 1 ? " " + (i + 1) : "")
                                + (pass == 1 ? " (cosmetique)" : "");
                        DeathRecord.ItemEntry e = add(out, GROUP_CURIOS, label, s, regs, 0)
                                .withCurio(slotId, i, pass == 1);
                        collect(containers, s, "curios " + label, e);
                    }
                }
            }
        } catch (Throwable t) {
            com.solvinix.Ranks.LOGGER.debug("Curios snapshot failed", t);
        }
    }

    /** Puts back an item that was equipped when the player died, if that slot is still free. */
    public static boolean equipCurio(ServerPlayer p, DeathRecord.ItemEntry e, ItemStack stack) {
        if (!curios() || !e.isCurio()) return false;
        try {
            Object opt = curiosGetInventory.invoke(null, p);
            if (!(opt instanceof Optional<?> o) || o.isEmpty()) return false;
            Object handler = o.get();
            Object sh = curiosGetStacksHandler.invoke(handler, e.curioSlot());
            if (!(sh instanceof Optional<?> so) || so.isEmpty()) return false;
            Object stacks = e.curioCosmetic() ? curiosGetCosmetic.invoke(so.get())
                                              : curiosGetStacks.invoke(so.get());
            if (!(stacks instanceof IItemHandler h)) return false;
            // The slot layout may have shrunk since death, so a recorded index past the current
            // slot count is rejected.
            if (e.curioIndex() >= h.getSlots()) return false;
            // An occupied slot is never overwritten; the caller gets false and has to deliver the
            // item some other way.
            if (!h.getStackInSlot(e.curioIndex()).isEmpty()) return false;
            // Cosmetic stacks have no equip call in the API used here, so they are written
            // directly and only if the handler can be modified.
            if (e.curioCosmetic()) {
                if (h instanceof net.neoforged.neoforge.items.IItemHandlerModifiable m) {
                    m.setStackInSlot(e.curioIndex(), stack);
                } else {
                    return false;
                }
            } else {
                curiosSetEquipped.invoke(handler, e.curioSlot(), e.curioIndex(), stack);
            }
            return true;
        } catch (Throwable t) {
            com.solvinix.Ranks.LOGGER.debug("Curios equip failed", t);
            return false;
        }
    }

    /** Rebuilds the item to drop. Falls back to a clearly-labelled barrier if it cannot be parsed. */
    public static ItemStack toStack(DeathRecord.ItemEntry e, HolderLookup.Provider regs) {
        if (e.snbt() != null && !e.snbt().isEmpty()) {
            try {
                CompoundTag tag = TagParser.parseTag(e.snbt());
                var parsed = ItemStack.parse(regs, tag);
                if (parsed.isPresent() && !parsed.get().isEmpty()) {
                    ItemStack s = parsed.get();
                    // Restores the real count stored in the entry, undoing the reduction to 1 used
                    // for stacks above 99.
                    if (e.count() > 0 && s.getCount() != e.count()) s.setCount(e.count());
                    return s;
                }
            } catch (Throwable ignored) {
            }
        }
        // The barrier is named after the recorded item id so that staff can see what failed to
        // rebuild.
        ItemStack fallback = new ItemStack(net.minecraft.world.item.Items.BARRIER, Math.max(1, e.count()));
        fallback.set(DataComponents.CUSTOM_NAME,
                Component.literal(e.id().isEmpty() ? "objet inconnu" : e.id()));
        return fallback;
    }

    /** True if the original item can actually be rebuilt (no fallback barrier). */
    public static boolean rebuildable(DeathRecord.ItemEntry e, HolderLookup.Provider regs) {
        ItemStack s = toStack(e, regs);
        // A barrier only counts as rebuilt when the recorded item really was a barrier; otherwise
        // it is the fallback.
        return !s.is(net.minecraft.world.item.Items.BARRIER) || "minecraft:barrier".equals(e.id());
    }
}
