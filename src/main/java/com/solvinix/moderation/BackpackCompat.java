package com.solvinix.moderation;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Reflection-based integration with Sophisticated Backpacks / Storage.
 *
 * <p>These containers keep their contents in a per-UUID world storage keyed by a
 * {@code storage_uuid} data component on the item. This class snapshots those
 * contents, and on refund rebuilds the container under a FRESH {@code storage_uuid}
 * with its contents written to it — containers nested inside its contents are
 * remapped to their own fresh UUIDs too, recursively. Nothing is ever written under
 * a snapshot UUID, so re-refunding never shares a contents entry.
 *
 * <p>If either mod is missing or its API can't be resolved, calls no-op.
 */
public final class BackpackCompat {

    private BackpackCompat() {}

    public enum Kind { BACKPACK, STORAGE }

    // ---- reflection handles (resolved once in present()) ----
    private static java.lang.reflect.Method getUpgradeHandler;
    private static java.lang.reflect.Method getInventoryHandler;

    private static boolean sb = false; // Sophisticated Backpacks
    private static Class<?> backpackItemClass;
    private static java.lang.reflect.Method sbStorageGet;
    private static java.lang.reflect.Method sbGetOrCreate;
    private static java.lang.reflect.Method sbSet;
    private static java.lang.reflect.Method sbWrapperFromStack;

    private static boolean ss = false; // Sophisticated Storage
    private static Class<?> storageBlockItemClass;
    private static java.lang.reflect.Method ssStorageGet;
    private static java.lang.reflect.Method ssGetOrCreate;
    private static java.lang.reflect.Method ssSet;
    private static java.lang.reflect.Method ssWrapperFromStack;

    /**
     * Tri-state cache: null means not resolved yet; after the first call, present() returns the
     * stored result without resolving again.
     */
    private static Boolean coreReady = null;

    /**
     * The unchecked cast of the component type from the Supplier is at the assignment in
     * present().
     */
    @SuppressWarnings("unchecked")
    private static net.minecraft.core.component.DataComponentType<java.util.UUID> storageUuidType;

    /** True if Sophisticated Core and at least one of Backpacks / Storage are present. */
    public static boolean present() {
        if (coreReady != null) return coreReady;
        try {
            // The core handles are required; if any is missing, false is cached and neither mod is
            // tried.
            Class<?> comps = Class.forName("net.p3pp3rf1y.sophisticatedcore.init.ModCoreDataComponents");
            Object sup = comps.getField("STORAGE_UUID").get(null);
            storageUuidType = (net.minecraft.core.component.DataComponentType<java.util.UUID>)
                    ((java.util.function.Supplier<?>) sup).get();

            Class<?> iStorage = Class.forName("net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper");
            getUpgradeHandler = iStorage.getMethod("getUpgradeHandler");
            getInventoryHandler = iStorage.getMethod("getInventoryHandler");
        } catch (Throwable t) { coreReady = false; return false; }

        // Each mod is resolved on its own; its flag is set only after every handle resolved, so a
        // partial failure leaves it false.
        try {
            backpackItemClass = Class.forName("net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem");
            Class<?> storage = Class.forName("net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackStorage");
            sbStorageGet = storage.getMethod("get");
            sbGetOrCreate = storage.getMethod("getOrCreateBackpackContents", java.util.UUID.class);
            sbSet = storage.getMethod("setBackpackContents", java.util.UUID.class, CompoundTag.class);
            sbWrapperFromStack = Class.forName("net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.BackpackWrapper")
                    .getMethod("fromStack", net.minecraft.world.item.ItemStack.class);
            sb = true;
            com.solvinix.Ranks.LOGGER.info("Sophisticated Backpacks detected: bag contents are snapshotted on death and refundable with fresh UUIDs.");
        } catch (Throwable ignored) {}

        try {
            storageBlockItemClass = Class.forName("net.p3pp3rf1y.sophisticatedstorage.item.StorageBlockItem");
            Class<?> storage = Class.forName("net.p3pp3rf1y.sophisticatedstorage.block.ItemContentsStorage");
            ssStorageGet = storage.getMethod("get");
            ssGetOrCreate = storage.getMethod("getOrCreateStorageContents", java.util.UUID.class);
            ssSet = storage.getMethod("setStorageContents", java.util.UUID.class, CompoundTag.class);
            ssWrapperFromStack = Class.forName("net.p3pp3rf1y.sophisticatedstorage.item.StackStorageWrapper")
                    .getMethod("fromStack", net.minecraft.core.HolderLookup.Provider.class,
                            net.minecraft.world.item.ItemStack.class);
            ss = true;
            com.solvinix.Ranks.LOGGER.info("Sophisticated Storage detected: packed barrels/chests contents are snapshotted on death and refundable with fresh UUIDs.");
        } catch (Throwable ignored) {}

        coreReady = sb || ss;
        return coreReady;
    }

    public static Kind kindOf(net.minecraft.world.item.Item item) {
        if (!present() || item == null) return null;
        // The flag is checked first because the class handle stays null when that mod is absent.
        if (sb && backpackItemClass.isInstance(item)) return Kind.BACKPACK;
        if (ss && storageBlockItemClass.isInstance(item)) return Kind.STORAGE;
        return null;
    }

    public static Kind kindOf(net.minecraft.world.item.ItemStack s) {
        return (s == null || s.isEmpty()) ? null : kindOf(s.getItem());
    }

    public static java.util.UUID storageUuid(net.minecraft.world.item.ItemStack s) {
        if (kindOf(s) == null) return null;
        // Any failure reading the component is reported as no UUID.
        try { return s.get(storageUuidType); } catch (Throwable t) { return null; }
    }

    // ---- contents IO ----

    private static Object saved(Kind kind) throws Exception {
        // The storage get() methods are static, hence the null receiver.
        return kind == Kind.BACKPACK ? sbStorageGet.invoke(null) : ssStorageGet.invoke(null);
    }

    private static CompoundTag readContents(Kind kind, java.util.UUID uuid) throws Exception {
        Object storage = saved(kind);
        Object tag = (kind == Kind.BACKPACK ? sbGetOrCreate : ssGetOrCreate).invoke(storage, uuid);
        // A result that is not a compound is treated as no contents.
        return tag instanceof CompoundTag ct ? ct : null;
    }

    private static void writeContents(Kind kind, java.util.UUID uuid, CompoundTag tag) throws Exception {
        Object storage = saved(kind);
        (kind == Kind.BACKPACK ? sbSet : ssSet).invoke(storage, uuid, tag);
        // Mark the storage dirty so the written contents are saved with the world.
        if (storage instanceof net.minecraft.world.level.saveddata.SavedData sd) {
            sd.setDirty();
        }
    }

    /** Live contents snapshot for a death record, or null if no bag / file missing. */
    public static CompoundTag storageSnapshot(net.minecraft.world.item.ItemStack s) {
        Kind kind = kindOf(s);
        java.util.UUID uuid = storageUuid(s);
        if (kind == null || uuid == null) return null;
        try {
            CompoundTag ct = readContents(kind, uuid);
            // Copied so the snapshot does not share the live tag held by the world storage.
            return ct == null ? null : ct.copy();
        } catch (Throwable t) {
            com.solvinix.Ranks.LOGGER.debug("Storage snapshot failed for {}", uuid, t);
            return null;
        }
    }

    private static Object wrapper(net.minecraft.world.item.ItemStack s, net.minecraft.core.HolderLookup.Provider regs) throws Exception {
        Kind kind = kindOf(s);
        // Storage wrappers need the registry provider; backpack wrappers take only the stack.
        if (kind == Kind.BACKPACK) return sbWrapperFromStack.invoke(null, s);
        if (kind == Kind.STORAGE) return ssWrapperFromStack.invoke(null, regs, s);
        return null;
    }

    public static IItemHandler upgrades(net.minecraft.world.item.ItemStack s, net.minecraft.core.HolderLookup.Provider regs) {
        try {
            Object w = wrapper(s, regs);
            // Null when the stack is not a bag or any reflective call fails; the same applies to
            // inventory().
            Object h = w == null ? null : getUpgradeHandler.invoke(w);
            return h instanceof IItemHandler ih ? ih : null;
        } catch (Throwable t) {
            return null;
        }
    }

    public static IItemHandler inventory(net.minecraft.world.item.ItemStack s, net.minecraft.core.HolderLookup.Provider regs) {
        try {
            Object w = wrapper(s, regs);
            Object h = w == null ? null : getInventoryHandler.invoke(w);
            return h instanceof IItemHandler ih ? ih : null;
        } catch (Throwable t) {
            return null;
        }
    }

    // ---- refund rebuild (nested containers by tag walk) ----

    /**
     * Rebuild a refunded container stack: {@code parsed} is the restored item,
     * {@code entry} carries its contents snapshot, and {@code record} supplies
     * snapshots for any bag nested inside by its uuid. Returns the stack with a fresh
     * {@code storage_uuid}; its contents are written under it — nested bags remapped
     * too (recursive). If the rebuild fails, the stack is returned without its
     * {@code storage_uuid}.
     */
    public static net.minecraft.world.item.ItemStack rebuild(net.minecraft.world.item.ItemStack parsed,
                                                              com.solvinix.data.DeathRecord.ItemEntry entry,
                                                              com.solvinix.data.DeathRecord record) {
        Kind kind = kindOf(parsed);
        if (kind == null) return parsed;

        // index child snapshots by their ORIGINAL uuid for lookup while walking
        Map<String, com.solvinix.data.DeathRecord.ItemEntry> byUuid = new HashMap<>();
        // Only bag entries with a UUID are indexed; if a UUID repeats, the later entry wins.
        for (var e : record.items()) if (e.isBackpack() && !e.storageUuid().isEmpty()) byUuid.put(e.storageUuid(), e);

        try {
            // Works on a copy, so parsed is never modified.
            net.minecraft.world.item.ItemStack fresh = parsed.copy();
            java.util.UUID nu = java.util.UUID.randomUUID();
            fresh.set(storageUuidType, nu);

            CompoundTag tag = new CompoundTag();
            // A missing or unparseable snapshot yields an empty container under the fresh UUID.
            if (entry != null && !entry.storage().isEmpty()) {
                try { tag = net.minecraft.nbt.TagParser.parseTag(entry.storage()); }
                catch (Throwable t) { com.solvinix.Ranks.LOGGER.warn("Storage snapshot unreadable, refunding an empty container", t); }
            }
            // Nested bags are remapped before the parent is written, so the parent's stored
            // contents point at their fresh UUIDs.
            remapNested(tag, byUuid, 0);
            writeContents(kind, nu, tag);
            return fresh;
        } catch (Throwable t) {
            // The fallback drops the storage UUID so the stack never references the snapshot's
            // contents entry.
            com.solvinix.Ranks.LOGGER.warn("Container rebuild failed, refunding the raw stack without contents", t);
            net.minecraft.world.item.ItemStack fresh = parsed.copy();
            try { fresh.remove(storageUuidType); } catch (Throwable ignored) {}
            return fresh;
        }
    }

    /**
     * Recursively walk a contents tag; every compound that is itself a bag item
     * (has {@code id} + a {@code storage_uuid} component) gets rebuilt: a fresh
     * uuid is generated, ITS contents are written (from the snapshot keyed by its
     * original uuid, if present) and its tag is remapped, then the reference is
     * replaced in-place. Depth-capped to avoid pathological nesting.
     */
    private static void remapNested(net.minecraft.nbt.Tag tag,
                                    Map<String, com.solvinix.data.DeathRecord.ItemEntry> byUuid,
                                    int depth) throws Exception {
        // Depth counts bag-in-bag levels, not tag depth; bags deeper than level 4 keep their
        // original UUID.
        if (depth > 4) return;
        if (tag instanceof CompoundTag ct) {
            // Only compounds shaped like an item stack, with a string id and a components
            // compound, are checked for a UUID.
            if (ct.contains("id", net.minecraft.nbt.Tag.TAG_STRING)
                    && ct.contains("components", net.minecraft.nbt.Tag.TAG_COMPOUND)) {
                CompoundTag comps = ct.getCompound("components");
                // Iterates over a copy of the keys because the loop writes into this compound.
                for (String key : comps.getAllKeys().toArray(new String[0])) {
                    // Matches any component key containing storage_uuid, whatever its namespace or
                    // case.
                    if (!key.toLowerCase(java.util.Locale.ROOT).contains("storage_uuid")) continue;
                    java.util.UUID old = readUuid(comps.get(key));
                    if (old == null) continue;
                    // A UUID component on an item that is not a recognised bag is left alone.
                    Kind kind = kindOf(itemOf(ct.getString("id")));
                    if (kind == null) continue;
                    java.util.UUID nu = java.util.UUID.randomUUID();
                    // its own contents, from the snapshot keyed by its ORIGINAL uuid
                    com.solvinix.data.DeathRecord.ItemEntry child = byUuid.get(old.toString());
                    CompoundTag childTag = new CompoundTag();
                    if (child != null && !child.storage().isEmpty()) {
                        try { childTag = net.minecraft.nbt.TagParser.parseTag(child.storage()); } catch (Throwable ignored) {}
                    }
                    remapNested(childTag, byUuid, depth + 1);
                    writeContents(kind, nu, childTag);
                    // point this compound at the fresh uuid (int-array or string, as written)
                    comps.put(key, comps.get(key) instanceof net.minecraft.nbt.StringTag
                            ? net.minecraft.nbt.StringTag.valueOf(nu.toString())
                            : net.minecraft.nbt.NbtUtils.createUUID(nu));
                }
            }
            // recurse into all values to reach nested bags
            for (String key : ct.getAllKeys().toArray(new String[0])) {
                net.minecraft.nbt.Tag v = ct.get(key);
                if (v instanceof CompoundTag || v instanceof net.minecraft.nbt.ListTag) remapNested(v, byUuid, depth);
            }
        } else if (tag instanceof net.minecraft.nbt.ListTag lt) {
            for (net.minecraft.nbt.Tag t : lt) remapNested(t, byUuid, depth);
        }
    }

    private static net.minecraft.world.item.Item itemOf(String id) {
        try {
            net.minecraft.resources.ResourceLocation rl = net.minecraft.resources.ResourceLocation.tryParse(id);
            // An id that cannot be parsed gives null; kindOf then returns null for it.
            return rl == null ? null : net.minecraft.core.registries.BuiltInRegistries.ITEM.get(rl);
        } catch (Throwable t) { return null; }
    }

    /** A uuid value may be stored as an int-array or a string. */
    private static java.util.UUID readUuid(net.minecraft.nbt.Tag v) {
        try {
            // Only a four-int array is read as a UUID, the standard NBT UUID encoding.
            if (v instanceof net.minecraft.nbt.IntArrayTag ia && ia.getAsIntArray().length == 4)
                return net.minecraft.nbt.NbtUtils.loadUUID(v);
            if (!(v instanceof net.minecraft.nbt.StringTag st)) return null;
            // A malformed string throws, and the catch turns that into null.
            return java.util.UUID.fromString(st.getAsString());
        } catch (Throwable t) { return null; }
    }
}
