package com.solvinix.moderation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvinix.Ranks;
import com.solvinix.config.RanksConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Persistent, global audit log of staff activity: who did what, when, and on
 * whom.
 *
 * <p>The per-player view shows the entries targeting OR authored by that
 * player. Capped ring buffer (size = {@code staffAuditSize}, default 5000).
 *
 * <p>Mutating calls are expected on the server thread; {@link #tick} flushes
 * the JSON on disk every 200 ticks when dirty, and {@link #shutdown} forces a
 * final write.
 */
public final class StaffAudit {
    private StaffAudit() { }

    /**
     * One staff activity entry. {@code action} is a short verb tag
     * (e.g. {@code invsee}, {@code enderchest}); {@code detail} is the
     * free-text part. Either UUID can be null; such entries are skipped by the
     * UUID filter of {@link #pageFor} but still appear in {@link #pageAll}.
     */
    public record Entry(long at, UUID staff, String staffName,
                        UUID target, String targetName,
                        String action, String detail, String channel) {
        public JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("at", at);
            if (staff != null) o.addProperty("staff", staff.toString());
            o.addProperty("staffName", staffName);
            if (target != null) o.addProperty("target", target.toString());
            o.addProperty("targetName", targetName);
            o.addProperty("action", action);
            o.addProperty("detail", detail);
            o.addProperty("channel", channel);
            return o;
        }
        public static Entry fromJson(JsonObject o) {
            return new Entry(
                o.get("at").getAsLong(),
                o.has("staff") ? UUID.fromString(o.get("staff").getAsString()) : null,
                str(o, "staffName"),
                o.has("target") ? UUID.fromString(o.get("target").getAsString()) : null,
                str(o, "targetName"),
                str(o, "action"), str(o, "detail"), str(o, "channel"));
        }
        private static String str(JsonObject o, String k) { return o.has(k) ? o.get(k).getAsString() : ""; }
    }

    private static final Deque<Entry> entries = new ArrayDeque<>();
    private static Path file;
    private static boolean dirty = false;
    private static int flushCounter = 0;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** (Re)load from {@code <world>/ranks/staff_audit.json}. */
    public static void init(Path worldDir) {
        file = worldDir.resolve("ranks").resolve("staff_audit.json");
        entries.clear();
        dirty = false;
        if (!Files.exists(file)) return;
        try {
            // A malformed file or entry aborts the load at that point and logs an error; entries
            // parsed before the failure stay loaded, and the original file is copied aside before
            // the next save overwrites it with only those.
            JsonObject obj = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            if (obj.has("entries")) {
                for (JsonElement el : obj.getAsJsonArray("entries")) {
                    // Entries are stored oldest first, so the deque head is the oldest and the
                    // tail the newest; paging and trimming both rely on this order.
                    entries.addLast(Entry.fromJson(el.getAsJsonObject()));
                }
            }
        } catch (Exception e) {
            Ranks.LOGGER.error("Failed to load staff audit log", e);
            try {
                Files.copy(file, file.resolveSibling(file.getFileName() + ".corrupt-" + System.currentTimeMillis()));
            } catch (IOException ex) {
                Ranks.LOGGER.error("Failed to copy unreadable staff audit log aside; it will not be overwritten", ex);
                file = null;
            }
        }
    }

    /** Flush and release. */
    public static void shutdown() {
        save();
        file = null;
    }

    public static void tick() {
        if (!dirty) return;
        // The counter only advances while dirty, so the first write comes 200 ticks after the
        // first change and a clean log never touches the disk.
        if (++flushCounter < 200) return;
        flushCounter = 0;
        save();
    }

    public static void save() {
        // After shutdown nulls the path, saves are no-ops until init runs again; a failed write
        // leaves dirty set so the next tick retries.
        if (file == null || !dirty) return;
        try {
            Files.createDirectories(file.getParent());
            JsonObject obj = new JsonObject();
            JsonArray arr = new JsonArray();
            for (Entry e : entries) arr.add(e.toJson());
            obj.add("entries", arr);
            // The whole log is rewritten each time, so write cost grows with the cap.
            Files.writeString(file, GSON.toJson(obj));
            dirty = false;
        } catch (IOException e) {
            Ranks.LOGGER.error("Failed to save staff audit log", e);
        }
    }

    /** Append one entry (no-op if disabled by {@code staffAuditSize <= 0}). */
    public static void record(UUID staff, String staffName,
                              UUID target, String targetName,
                              String action, String detail, String channel) {
        RanksConfig c = Ranks.getConfig();
        // With no config loaded the cap falls back to 5000.
        int max = c != null ? c.getStaffAuditSize() : 5000;
        // A cap of zero or less disables recording entirely; entries already loaded are kept.
        if (max <= 0) return;
        entries.addLast(new Entry(System.currentTimeMillis(),
            staff, staffName == null ? "" : staffName,
            target, targetName == null ? "" : targetName,
            action == null ? "" : action,
            detail == null ? "" : detail,
            channel == null ? "" : channel));
        while (entries.size() > max) entries.pollFirst();
        dirty = true;
    }

    /**
     * One page of staff-audit entries TOUCHING {@code target} (as the staff
     * who acted, OR as the target of an action). Newest first.
     * Optional case-insensitive substring filter on action / detail / staff
     * name / target name.
     *
     * @param page     0-based
     * @param pageSize lines per page
     * @param totalOut out[0] = total matching entries
     */
    public static List<Entry> pageFor(UUID target, String query, int page, int pageSize, int[] totalOut) {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<Entry> filtered = new ArrayList<>();
        for (Entry e : entries) {
            // The target is compared against both sides, so an entry where a player acted on
            // themselves matches once, not twice.
            if (!target.equals(e.target()) && !target.equals(e.staff())) continue;
            if (!q.isEmpty()) {
                // Fields are joined with spaces, so a query can match across a field boundary,
                // e.g. "invsee edition".
                String hay = (e.action() + " " + e.detail() + " " + e.staffName() + " " + e.targetName())
                    .toLowerCase(Locale.ROOT);
                if (!hay.contains(q)) continue;
            }
            filtered.add(e);
        }
        int total = filtered.size();
        if (totalOut != null && totalOut.length > 0) totalOut[0] = total;
        // Newest first → start at the largest index, step back.
        List<Entry> out = new ArrayList<>(pageSize);
        // Example: 23 matches, pageSize 10, page 1 gives start 12, returning indices 12..3. A page
        // past the end gives a negative start and an empty list.
        int start = total - 1 - page * pageSize;
        for (int i = start; i >= 0 && out.size() < pageSize; i--) {
            out.add(filtered.get(i));
        }
        return out;
    }

    /** Same shape as {@link #pageFor} but returns the GLOBAL log (newest first, with filter). */
    public static List<Entry> pageAll(String query, int page, int pageSize, int[] totalOut) {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<Entry> filtered = new ArrayList<>();
        for (Entry e : entries) {
            if (!q.isEmpty()) {
                String hay = (e.action() + " " + e.detail() + " " + e.staffName() + " " + e.targetName())
                    .toLowerCase(Locale.ROOT);
                if (!hay.contains(q)) continue;
            }
            filtered.add(e);
        }
        int total = filtered.size();
        if (totalOut != null && totalOut.length > 0) totalOut[0] = total;
        List<Entry> out = new ArrayList<>(pageSize);
        // Same newest-first arithmetic as pageFor: page 0 starts at the last match.
        int start = total - 1 - page * pageSize;
        for (int i = start; i >= 0 && out.size() < pageSize; i--) {
            out.add(filtered.get(i));
        }
        return out;
    }
}
