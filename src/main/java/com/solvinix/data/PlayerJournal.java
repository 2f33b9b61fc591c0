/*
 * Holds one player's activity log: three deques for chat, private messages and commands, an
 * uncapped list of staff notes and a deque of death records, plus a dirty flag. Every change sets
 * dirty, and the caller clears it with markClean once it has persisted the journal; fromJson
 * returns a clean journal. New entries go to the tail, so the head holds the oldest. page and
 * deathPage walk back from the tail to return newest-first pages with an optional case-insensitive
 * substring filter.
 */
package com.solvinix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Journal d'un joueur : 3 rings bornés (chat, MP, commandes), notes staff et
 * morts. add() ajoute l'entrée, retire les plus anciennes au-delà du cap et marque dirty.
 */
public class PlayerJournal {

    /**
     * id is the short key matched by fromId and used as a JSON key by toJson; label is display
     * text. NOTE has no ring, and ring() rejects it.
     */
    public enum Kind {
        CHAT("chat", "Chat"),
        PRIVATE("pm", "Messages prives"),
        COMMAND("cmd", "Commandes"),
        NOTE("note", "Notes staff");

        public final String id;
        public final String label;
        Kind(String id, String label) { this.id = id; this.label = label; }

        public static Kind fromOrdinal(int ordinal) {
            Kind[] v = values();
            // Out-of-range ordinals, such as -1 or 4, fall back to CHAT instead of throwing.
            return (ordinal < 0 || ordinal >= v.length) ? CHAT : v[ordinal];
        }

        public static Kind fromId(String id) {
            // Matching ignores case; an unknown or null id returns null, so callers must check for
            // it.
            for (Kind k : values()) if (k.id.equalsIgnoreCase(id)) return k;
            return null;
        }
    }

    /**
     * other is an optional second field that page also searches (deathPage stores the dimension
     * there); outgoing is a plain flag.
     */
    public record Entry(long at, String text, String other, boolean outgoing) {
        public JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("at", at);
            o.addProperty("text", text);
            // other is left out when null or empty, and out when false, keeping the JSON small;
            // fromJson restores them as "" and false.
            if (other != null && !other.isEmpty()) o.addProperty("other", other);
            if (outgoing) o.addProperty("out", true);
            return o;
        }

        public static Entry fromJson(JsonObject o) {
            // Every field is optional: a missing at becomes 0, and a missing text or other becomes
            // "". A null other therefore comes back as "".
            return new Entry(
                    o.has("at") ? o.get("at").getAsLong() : 0,
                    o.has("text") ? o.get("text").getAsString() : "",
                    o.has("other") ? o.get("other").getAsString() : "",
                    o.has("out") && o.get("out").getAsBoolean());
        }
    }

    private final UUID uuid;
    private String name;

    /**
     * Each deque has its head as the oldest entry and its tail as the newest.
     */
    private final Deque<Entry> chat = new ArrayDeque<>();
    private final Deque<Entry> privateMessages = new ArrayDeque<>();
    private final Deque<Entry> commands = new ArrayDeque<>();
    /**
     * Notes have no cap and are never trimmed.
     */
    private final List<Entry> notes = new ArrayList<>();
    private final Deque<DeathRecord> deaths = new ArrayDeque<>();

    /**
     * Set by changes, never by reads; fromJson resets it after filling the collections.
     */
    private boolean dirty = false;

    public PlayerJournal(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name == null ? "" : name;
    }

    // ---- Identité ----

    public UUID getUuid() { return uuid; }

    public String getName() { return name; }

    public void setName(String name) {
        // Null, empty and unchanged names are ignored, so setting the same name again does not
        // mark the journal dirty.
        if (name != null && !name.isEmpty() && !name.equals(this.name)) {
            this.name = name;
            dirty = true;
        }
    }

    public boolean isDirty() { return dirty; }

    /**
     * Marks the journal for saving without changing its content.
     */
    public void touch() { dirty = true; }

    public void markClean() { dirty = false; }

    // ---- Écriture ----

    private Deque<Entry> ring(Kind kind) {
        // Throws for NOTE, so every caller must route notes to the list first, as add, size and
        // page do.
        return switch (kind) {
            case CHAT -> chat;
            case PRIVATE -> privateMessages;
            case COMMAND -> commands;
            case NOTE -> throw new IllegalArgumentException("notes are not a ring");
        };
    }

    public void add(Kind kind, Entry entry, int max) {
        // max is ignored for notes.
        if (kind == Kind.NOTE) {
            notes.add(entry);
            dirty = true;
            return;
        }
        Deque<Entry> ring = ring(kind);
        ring.addLast(entry);
        while (max > 0 && ring.size() > max) ring.pollFirst();
        dirty = true;
    }

    /** Supprime une note staff identifiée par son horodatage. */
    public boolean removeNote(long at) {
        Iterator<Entry> it = notes.iterator();
        while (it.hasNext()) {
            // Only the first note with that exact millisecond is removed; two notes with the same
            // timestamp cannot be told apart.
            if (it.next().at() == at) { it.remove(); dirty = true; return true; }
        }
        return false;
    }

    /** Ajoute une mort au journal, en bornant à {@code max} entrées (les plus anciennes sortent). */
    public void addDeath(DeathRecord rec, int max) {
        deaths.addLast(rec);
        while (max > 0 && deaths.size() > max) deaths.pollFirst();
        dirty = true;
    }

    public List<DeathRecord> deaths() {
        // Returns a copy, oldest first, so changes to the result do not reach the journal.
        return new ArrayList<>(deaths);
    }

    public DeathRecord deathAt(long at) {
        // Linear scan for the first death with that exact timestamp; null if none matches.
        for (DeathRecord d : deaths) if (d.at() == at) return d;
        return null;
    }

    /** Morts filtrées en Entry (text=résumé, other=dimension), du plus récent au plus ancien ; totalOut reçoit le total. */
    public List<Entry> deathPage(String query, int page, int pageSize, int[] totalOut) {
        // The query is trimmed and lowercased with the root locale, and a blank query matches all;
        // only the summary is searched, not the dimension.
        String q = query == null ? "" : query.trim().toLowerCase(java.util.Locale.ROOT);
        List<DeathRecord> filtered = new ArrayList<>();
        for (DeathRecord d : deaths) {
            if (!q.isEmpty() && !d.summary().toLowerCase(java.util.Locale.ROOT).contains(q)) continue;
            filtered.add(d);
        }
        int total = filtered.size();
        // totalOut is an optional one-element out-parameter that receives the filtered count
        // before paging.
        if (totalOut != null && totalOut.length > 0) totalOut[0] = total;

        List<Entry> out = new ArrayList<>(pageSize);
        // Page 0 starts at the newest index. With 25 matches and pageSize 10: page 0 reads 24 down
        // to 15, page 1 14 down to 5, page 2 4 down to 0, and page 3 starts at -6 and returns
        // empty.
        int start = total - 1 - page * pageSize;
        for (int i = start; i >= 0 && out.size() < pageSize; i--) {
            DeathRecord d = filtered.get(i);
            out.add(new Entry(d.at(), d.summary(), d.dim(), false));
        }
        return out;
    }

    public int size(Kind kind) {
        // Notes are counted from the list, since ring() would throw for NOTE.
        return kind == Kind.NOTE ? notes.size() : ring(kind).size();
    }

    // ---- Lecture ----

    /** Page filtrée, du plus récent au plus ancien. */
    public List<Entry> page(Kind kind, String query, int page, int pageSize, int[] totalOut) {
        // Copies the chosen collection so filtering and index access work on a stable list.
        List<Entry> all = new ArrayList<>(kind == Kind.NOTE ? notes : ring(kind));
        String q = query == null ? "" : query.trim().toLowerCase(java.util.Locale.ROOT);
        List<Entry> filtered;
        if (q.isEmpty()) {
            filtered = all;
        } else {
            filtered = new ArrayList<>();
            for (Entry e : all) {
                // Matches the lowercased query against text or, when set, other.
                if (e.text().toLowerCase(java.util.Locale.ROOT).contains(q)
                        || (e.other() != null && e.other().toLowerCase(java.util.Locale.ROOT).contains(q))) {
                    filtered.add(e);
                }
            }
        }
        int total = filtered.size();
        if (totalOut != null && totalOut.length > 0) totalOut[0] = total;

        List<Entry> out = new ArrayList<>(pageSize);
        // Same newest-first paging arithmetic as deathPage.
        int start = total - 1 - page * pageSize;
        for (int i = start; i >= 0 && out.size() < pageSize; i--) {
            out.add(filtered.get(i));
        }
        return out;
    }

    // ---- Persistance ----

    public JsonObject toJson() {
        // The keys written here are the ones fromJson reads back; deaths are serialized by
        // DeathRecord itself.
        JsonObject o = new JsonObject();
        o.addProperty("uuid", uuid.toString());
        o.addProperty("name", name);
        o.add("chat", toArray(chat));
        o.add("pm", toArray(privateMessages));
        o.add("cmd", toArray(commands));
        o.add("notes", toArray(notes));
        JsonArray dArr = new JsonArray();
        for (DeathRecord d : deaths) dArr.add(d.toJson());
        o.add("deaths", dArr);
        return o;
    }

    private static JsonArray toArray(Iterable<Entry> entries) {
        JsonArray arr = new JsonArray();
        for (Entry e : entries) arr.add(e.toJson());
        return arr;
    }

    public static PlayerJournal fromJson(JsonObject o) {
        // uuid is required; a missing or malformed value throws. Entries are read in saved order,
        // oldest first, and the ring caps are not applied, so an oversized ring stays as it is
        // until the next add trims it.
        UUID uuid = UUID.fromString(o.get("uuid").getAsString());
        PlayerJournal j = new PlayerJournal(uuid, o.has("name") ? o.get("name").getAsString() : "");
        readInto(o, "chat", j.chat);
        readInto(o, "pm", j.privateMessages);
        readInto(o, "cmd", j.commands);
        if (o.has("notes")) for (var el : o.getAsJsonArray("notes")) {
            j.notes.add(Entry.fromJson(el.getAsJsonObject()));
        }
        if (o.has("deaths")) for (var el : o.getAsJsonArray("deaths")) {
            j.deaths.addLast(DeathRecord.fromJson(el.getAsJsonObject()));
        }
        // The collections were filled directly rather than through add, and dirty is reset
        // explicitly so a freshly loaded journal reads as clean.
        j.dirty = false;
        return j;
    }

    private static void readInto(JsonObject o, String key, Deque<Entry> target) {
        // A missing key leaves the deque empty.
        if (!o.has(key)) return;
        for (var el : o.getAsJsonArray(key)) {
            target.addLast(Entry.fromJson(el.getAsJsonObject()));
        }
    }
}
