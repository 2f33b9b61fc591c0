package com.solvinix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Registre d'une mort : cause, dimension, position, niveau d'expérience et objets de
 * l'inventaire au moment de la mort, avec l'état de remboursement de chacun.
 */
public final class DeathRecord {

    /** Un objet de l'inventaire au moment de la mort. {@code depth>0} = objet imbriqué dans un autre. */
    public static final class ItemEntry {
        /**
         * Sentinel strings here are never null: constructors and setters turn null into "", so
         * emptiness checks replace null checks throughout.
         */
        private final String group;
        private final String label;
        private final String id;
        private final int count;
        private final String snbt;
        private final int depth;      // 0 = objet direct du joueur ; >0 = objet imbriqué
        private String storageUuid = "";
        private String storage = "";     // SNBT du stockage de cet objet ; "" si ce n'est pas un sac
        private String contentsGroup = "";
        private String curioSlot = ""; // identifiant de slot Curios ; "" si pas un curio
        /**
         * -1 marks "not a curio"; isCurio needs both a non-empty slot and index >= 0, so a slot
         * with index -1 is treated as ordinary.
         */
        private int curioIndex = -1; // index dans ce slot au moment de la mort
        private boolean curioCosmetic = false; // true si c'est sur la rangée cosmétique
        /**
         * 0 means not refunded; refunded() is refundedAt > 0, so a refund stamped with time 0 or a
         * negative time reads as never refunded.
         */
        private long refundedAt = 0L;
        private String refundedBy = "";

        public ItemEntry(String group, String label, String id, int count, String snbt) {
            this(group, label, id, count, snbt, 0);
        }

        public ItemEntry(String group, String label, String id, int count, String snbt, int depth) {
            this.group = group == null ? "" : group;
            this.label = label == null ? "" : label;
            this.id = id == null ? "" : id;
            this.count = count;
            this.snbt = snbt == null ? "" : snbt;
            this.depth = depth;
        }

        public String group() { return group; }
        public String label() { return label; }
        public String id() { return id; }
        public int count() { return count; }
        public String snbt() { return snbt; }
        public int depth() { return depth; }
        /** Objet direct du joueur (par opposition à un objet imbriqué). */
        public boolean topLevel() { return depth == 0; }
        public String storageUuid() { return storageUuid; }
        /** SNBT du stockage de cet objet (vide si ce n'est pas un sac). */
        public String storage() { return storage; }
        /**
         * A bag is recognised by its storage SNBT alone; a storage uuid without SNBT does not make
         * it a bag and is not serialised.
         */
        public boolean isBackpack() { return !storage.isEmpty(); }

        /** Groupe de contenu auquel appartient cette entrée ; vide pour une entrée ordinaire. */
        public String contentsGroup() { return contentsGroup; }
        public ItemEntry withContentsGroup(String g) { this.contentsGroup = g == null ? "" : g; return this; }

        /** Identifiant de slot Curios dont vient cet objet, ou vide si ce n'est pas un curio. */
        public String curioSlot() { return curioSlot; }
        public int curioIndex() { return curioIndex; }
        public boolean curioCosmetic() { return curioCosmetic; }
        public boolean isCurio() { return !curioSlot.isEmpty() && curioIndex >= 0; }
        public long refundedAt() { return refundedAt; }
        public String refundedBy() { return refundedBy; }
        public boolean refunded() { return refundedAt > 0; }

        public ItemEntry withStorage(String uuid, String storageSnbt) {
            this.storageUuid = uuid == null ? "" : uuid;
            this.storage = storageSnbt == null ? "" : storageSnbt;
            return this;
        }

        public ItemEntry withCurio(String slot, int index, boolean cosmetic) {
            this.curioSlot = slot == null ? "" : slot;
            this.curioIndex = index;
            this.curioCosmetic = cosmetic;
            return this;
        }

        /**
         * Passing at <= 0 effectively clears the refund state, since refunded() and toJson both
         * test refundedAt > 0.
         */
        public void markRefunded(long at, String by) { this.refundedAt = at; this.refundedBy = by == null ? "" : by; }

        /**
         * Short keys keep the file small; optional keys are written only when non-default, so
         * fromJson must supply the same defaults (count 1, depth 0, index -1).
         */
        public JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("g", group);
            o.addProperty("l", label);
            o.addProperty("id", id);
            o.addProperty("n", count);
            o.addProperty("nbt", snbt);
            if (depth > 0) o.addProperty("d", depth);
            // storageUuid is written only alongside storage, so an entry with a uuid but empty
            // storage loses its uuid on reload.
            if (!storage.isEmpty()) {
                o.addProperty("su", storageUuid);
                o.addProperty("st", storage);
            }
            if (!contentsGroup.isEmpty()) o.addProperty("cg", contentsGroup);
            // Curio fields are skipped unless isCurio holds, so a slot with a negative index is
            // dropped on save.
            if (isCurio()) {
                o.addProperty("cs", curioSlot);
                o.addProperty("ci", curioIndex);
                if (curioCosmetic) o.addProperty("cc", true);
            }
            if (refundedAt > 0) {
                o.addProperty("ra", refundedAt);
                o.addProperty("rb", refundedBy);
            }
            return o;
        }

        public static ItemEntry fromJson(JsonObject o) {
            // A missing "n" defaults to 1, not 0, so an entry without a count still stands for one
            // item.
            ItemEntry e = new ItemEntry(str(o, "g"), str(o, "l"), str(o, "id"), o.has("n") ? o.get("n").getAsInt() : 1, str(o, "nbt"), o.has("d") ? o.get("d").getAsInt() : 0);
            if (o.has("st")) e.withStorage(str(o, "su"), str(o, "st"));
            if (o.has("cg")) e.withContentsGroup(str(o, "cg"));
            // "ci" absent gives -1, making isCurio false even though "cs" was present.
            if (o.has("cs")) e.withCurio(str(o, "cs"), o.has("ci") ? o.get("ci").getAsInt() : -1, o.has("cc") && o.get("cc").getAsBoolean());
            if (o.has("ra")) e.markRefunded(o.get("ra").getAsLong(), str(o, "rb"));
            return e;
        }
    }

    private final long at;
    private final String cause;
    private final String dim;
    private final int x, y, z;
    private final int xpLevel;
    private final List<ItemEntry> items;
    private long refundedAt = 0L;
    private String refundedBy = "";

    public DeathRecord(long at, String cause, String dim, int x, int y, int z, int xpLevel, List<ItemEntry> items) {
        this.at = at;
        this.cause = cause == null ? "" : cause;
        this.dim = dim == null ? "" : dim;
        this.x = x; this.y = y; this.z = z;
        this.xpLevel = xpLevel;
        // The given list is kept, not copied: later changes by the caller show up here, and
        // items() exposes the same mutable list.
        this.items = items == null ? new ArrayList<>() : items;
    }

    public long at() { return at; }
    public String cause() { return cause; }
    public String dim() { return dim; }
    public int x() { return x; }
    public int y() { return y; }
    public int z() { return z; }
    public int xpLevel() { return xpLevel; }
    public List<ItemEntry> items() { return items; }

    public long refundedAt() { return refundedAt; }
    public String refundedBy() { return refundedBy; }
    public boolean refunded() { return refundedAt > 0; }
    public void markRefunded(long at, String by) { this.refundedAt = at; this.refundedBy = by == null ? "" : by; }

    /** Vrai si chaque objet direct du joueur a été remboursé. */
    public boolean allTopLevelRefunded() {
        // Nested entries are ignored; with no top-level entries, including an empty list, the
        // result is true.
        for (ItemEntry e : items) {
            if (e.topLevel() && !e.refunded()) return false;
        }
        return true;
    }

    /** Nombre d'objets directs du joueur dans le registre de la mort (non imbriqués). */
    public int topLevelCount() {
        int n = 0;
        for (ItemEntry e : items) if (e.topLevel()) n++;
        return n;
    }

    private static String str(JsonObject o, String k) {
        // JSON null and a missing key both read as "", matching the empty-string convention of the
        // entries.
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    /** Une ligne lisible : "Zombie · Overworld 120 64 -30 · 38 objet(s) · niv. 5". */
    public String summary() {
        // Example: "Zombie · Overworld 120 64 -30 · 38 objet(s) · niv. 5". The count includes
        // nested entries; a record-level refund takes precedence over the per-item partial mark.
        return cause + " \u00b7 " + shortDim(dim) + " " + x + " " + y + " " + z + " \u00b7 " + items.size() + " objet(s) \u00b7 niv. " + xpLevel
            + (refunded() ? " \u00b7 \u2714 rembourse" : (anyRefunded() ? " \u00b7 \u2714 partiellement rembourse" : ""));
    }

    /** Au moins un objet de la liste a déjà été remboursé. */
    public boolean anyRefunded() {
        for (ItemEntry e : items) if (e.refunded()) return true;
        return false;
    }

    public static String shortDim(String dim) {
        if (dim == null) return "?";
        // Only the three vanilla dimensions are shortened; any other id is shown in full.
        return switch (dim) {
            case "minecraft:overworld" -> "Overworld";
            case "minecraft:the_nether" -> "Nether";
            case "minecraft:the_end" -> "End";
            default -> dim;
        };
    }

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("at", at);
        o.addProperty("cause", cause);
        o.addProperty("dim", dim);
        o.addProperty("x", x);
        o.addProperty("y", y);
        o.addProperty("z", z);
        o.addProperty("xp", xpLevel);
        if (refundedAt > 0) {
            o.addProperty("ra", refundedAt);
            o.addProperty("rb", refundedBy);
        }
        JsonArray arr = new JsonArray();
        for (ItemEntry e : items) arr.add(e.toJson());
        o.add("items", arr);
        return o;
    }

    public static DeathRecord fromJson(JsonObject o) {
        List<ItemEntry> items = new ArrayList<>();
        if (o.has("items")) {
            // Unlike the registry loader, a malformed item entry is not skipped: the exception
            // aborts the whole record.
            for (JsonElement el : o.getAsJsonArray("items")) items.add(ItemEntry.fromJson(el.getAsJsonObject()));
        }
        DeathRecord d = new DeathRecord(
            o.has("at") ? o.get("at").getAsLong() : 0L,
            str(o, "cause"), str(o, "dim"),
            o.has("x") ? o.get("x").getAsInt() : 0,
            o.has("y") ? o.get("y").getAsInt() : 0,
            o.has("z") ? o.get("z").getAsInt() : 0,
            o.has("xp") ? o.get("xp").getAsInt() : 0,
            items
        );
        // The record-level refund is separate from item refunds and is restored only if "ra" was
        // stored.
        if (o.has("ra")) d.markRefunded(o.get("ra").getAsLong(), str(o, "rb"));
        return d;
    }
}
