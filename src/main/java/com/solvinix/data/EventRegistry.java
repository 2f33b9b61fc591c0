/*
 * Keeps events in a concurrent map keyed by their UUID and community goals in a copy-on-write
 * list, and writes both, with the next happening time, into one JSON file under the world's
 * "ranks" folder; each event's image is a separate PNG named after its id. init must run first:
 * until it sets the paths, save does nothing and the image methods return null or skip. Adding or
 * removing saves at once, while code that changes an object in place calls markDirty so that tick
 * saves it at the next interval.
 */
package com.solvinix.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvinix.Ranks;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stockage JSON des événements et des objectifs communautaires. Les images sont enregistrées
 * en PNG, un fichier par id d'événement, dans un dossier dédié.
 */
public class EventRegistry {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Counted in calls to tick: the dirty check runs once every 6000 calls.
     */
    private static final int AUTO_SAVE_INTERVAL_TICKS = 6000;

    /** Taille maximale d'une image d'événement, en octets. */
    public static final int MAX_IMAGE_BYTES = 900 * 1024;

    /**
     * Concurrent collections let callers iterate all(), active() or goals() while other code adds
     * or removes entries.
     */
    private final ConcurrentHashMap<UUID, GameEvent> events = new ConcurrentHashMap<>();
    private final List<CommunityGoal> goals = new CopyOnWriteArrayList<>();
    private Path eventsFile;
    private Path imagesDir;
    /**
     * Set by markDirty and cleared only after a successful write.
     */
    private boolean dirty = false;
    private int autoSaveCounter = 0;
    /** Moment du prochain happening, persisté avec les événements. */
    private long nextHappeningAt = 0;

    public long getNextHappeningAt() { return nextHappeningAt; }
    public void setNextHappeningAt(long t) { this.nextHappeningAt = t; }

    public void init(Path worldDir) {
        // Layout: worldDir/ranks/events.json and worldDir/ranks/events/<uuid>.png;
        // createDirectories also creates "ranks". A failure is only logged and loading still runs.
        Path base = worldDir.resolve("ranks");
        eventsFile = base.resolve("events.json");
        imagesDir = base.resolve("events");
        try { Files.createDirectories(imagesDir); }
        catch (IOException e) { Ranks.LOGGER.error("Failed to create events directory", e); }
        load();
    }

    private void load() {
        // Cleared first so a second load keeps nothing stale; a missing file leaves the registry
        // empty.
        events.clear();
        goals.clear();
        if (eventsFile == null || !Files.exists(eventsFile)) return;
        try {
            JsonObject root = JsonParser.parseString(Files.readString(eventsFile)).getAsJsonObject();
            if (root.has("events")) {
                for (JsonElement el : root.getAsJsonArray("events")) {
                    // Each entry has its own try, so one malformed event is skipped and the rest
                    // still load; a repeated id keeps the later entry.
                    try {
                        GameEvent ev = GameEvent.fromJson(el.getAsJsonObject());
                        events.put(ev.id, ev);
                    } catch (Exception e) {
                        Ranks.LOGGER.warn("Skipping malformed event entry", e);
                    }
                }
            }
            if (root.has("goals")) {
                for (JsonElement el : root.getAsJsonArray("goals")) {
                    try { goals.add(CommunityGoal.fromJson(el.getAsJsonObject())); }
                    catch (Exception e) { Ranks.LOGGER.warn("Skipping malformed goal entry", e); }
                }
            }
            // Without this key nextHappeningAt keeps its current value.
            if (root.has("nextHappeningAt")) nextHappeningAt = root.get("nextHappeningAt").getAsLong();
            Ranks.LOGGER.info("Loaded {} events and {} community goals", events.size(), goals.size());
        } catch (Exception e) {
            Ranks.LOGGER.error("Failed to load events", e);
        }
    }

    /**
     * Rewrites the whole file each time; events come out in map iteration order, not insertion
     * order.
     */
    public void save() {
        if (eventsFile == null) return;
        try {
            JsonObject root = new JsonObject();
            JsonArray evArr = new JsonArray();
            for (GameEvent ev : events.values()) evArr.add(ev.toJson());
            root.add("events", evArr);
            JsonArray goalArr = new JsonArray();
            for (CommunityGoal g : goals) goalArr.add(g.toJson());
            root.add("goals", goalArr);
            root.addProperty("nextHappeningAt", nextHappeningAt);
            Files.writeString(eventsFile, GSON.toJson(root));
            // Reached only after the write succeeds, so on IOException the flag stays set and the
            // next interval retries.
            dirty = false;
        } catch (IOException e) {
            Ranks.LOGGER.error("Failed to save events", e);
        }
    }

    public void markDirty() { this.dirty = true; }

    public void tick() {
        autoSaveCounter++;
        // Example: on the 6000th call the counter resets to 0, and the file is written only if
        // something was marked dirty since the last save.
        if (autoSaveCounter >= AUTO_SAVE_INTERVAL_TICKS) {
            autoSaveCounter = 0;
            if (dirty) save();
        }
    }

    // --- Events ---

    public GameEvent get(UUID id) { return events.get(id); }

    public Collection<GameEvent> all() { return events.values(); }

    /**
     * Builds a new list on each call; GameEvent.isActiveAt decides which events are included.
     */
    public List<GameEvent> active(long now) {
        List<GameEvent> out = new ArrayList<>();
        for (GameEvent e : events.values()) if (e.isActiveAt(now)) out.add(e);
        return out;
    }

    public void add(GameEvent e) {
        // An event with the same id replaces the stored one.
        events.put(e.id, e);
        markDirty();
        save();
    }

    /** Archive tous les happenings encore ACTIVE, puis sauvegarde si l'un d'eux a changé. */
    public void archiveStaleHappenings() {
        boolean any = false;
        for (GameEvent e : events.values()) {
            // Only HAPPENING events in the ACTIVE state change; other types and states stay as
            // they are.
            if (e.type == GameEvent.Type.HAPPENING && e.state == GameEvent.State.ACTIVE) {
                e.state = GameEvent.State.ARCHIVED;
                any = true;
            }
        }
        if (any) { markDirty(); save(); }
    }

    public void remove(UUID id) {
        GameEvent e = events.remove(id);
        // The image is deleted and the file saved only if an event with that id existed.
        if (e != null) {
            deleteImage(id);
            markDirty();
            save();
        }
    }

    // --- Community goals ---

    public List<CommunityGoal> goals() { return goals; }

    public CommunityGoal goal(UUID id) {
        // Linear scan returning the first goal with that id, or null if none.
        for (CommunityGoal g : goals) if (g.id.equals(id)) return g;
        return null;
    }

    public void addGoal(CommunityGoal g) {
        goals.add(g);
        markDirty();
        save();
    }

    public void removeGoal(UUID id) {
        // removeIf drops every goal with that id and reports whether any was removed; nothing is
        // saved otherwise.
        if (goals.removeIf(g -> g.id.equals(id))) {
            markDirty();
            save();
        }
    }

    // --- Images ---

    public Path imageFile(UUID eventId) {
        // Null before init; eventId itself must not be null.
        return imagesDir != null ? imagesDir.resolve(eventId.toString() + ".png") : null;
    }

    public boolean hasImage(UUID eventId) {
        Path p = imageFile(eventId);
        return p != null && Files.exists(p);
    }

    public void writeImage(UUID eventId, byte[] png) {
        Path p = imageFile(eventId);
        // Null bytes or an uninitialised registry skip the write; otherwise an existing image is
        // overwritten.
        if (p == null || png == null) return;
        try {
            Files.write(p, png);
        } catch (IOException e) {
            Ranks.LOGGER.error("Failed to write event image for {}", eventId, e);
        }
    }

    public byte[] readImage(UUID eventId) {
        Path p = imageFile(eventId);
        // Returns null both when the file is missing and when reading fails.
        if (p == null || !Files.exists(p)) return null;
        try {
            return Files.readAllBytes(p);
        } catch (IOException e) {
            Ranks.LOGGER.error("Failed to read event image for {}", eventId, e);
            return null;
        }
    }

    public void deleteImage(UUID eventId) {
        Path p = imageFile(eventId);
        if (p == null) return;
        try {
            // deleteIfExists raises no error when there is no image.
            Files.deleteIfExists(p);
        } catch (IOException e) {
            Ranks.LOGGER.error("Failed to delete event image for {}", eventId, e);
        }
    }
}
