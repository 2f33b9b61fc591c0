/*
 * Holds title definitions in an insertion-ordered map keyed by id and mirrors them to a JSON file
 * under the config directory. init must run first, because it sets the file path and loads it.
 * Each successful create or delete rewrites the whole file. The read methods return unmodifiable
 * views of the live map. Read, parse and write errors are only logged, never thrown to callers.
 */
package com.solvinix.data;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registry of all title definitions.
 * Loads/saves from {configDir}/ranks/titles.json
 */
public class TitlesRegistry {

    private static final Logger LOGGER = LoggerFactory.getLogger("Ranks/Titles");

    // Insertion-ordered map: id → TitleEntry
    private final Map<String, TitleEntry> titles = new LinkedHashMap<>();
    /**
     * Null until init runs; load and save return early while it is null, so neither touches disk
     * before init.
     */
    private Path savePath;

    public void init(Path configDir) {
        this.savePath = configDir.resolve("ranks/titles.json");
        load();
    }

    // ── Load / Save ──────────────────────────────────────────────────────────

    public void load() {
        // A missing file is not an error: the map keeps its current contents, which are empty on a
        // first start.
        if (savePath == null || !Files.exists(savePath)) return;
        try {
            String json = Files.readString(savePath);
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            // Clearing happens only after the whole document parses as an object, so malformed
            // JSON keeps the old titles. A bad entry inside the loop throws after the clear,
            // leaving only the entries read before it.
            titles.clear();
            for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
                JsonObject t    = entry.getValue().getAsJsonObject();
                String     id   = entry.getKey();
                // A missing "displayName" falls back to the id, so the entry and those after it
                // are kept.
                String     name = t.has("displayName") ? t.get("displayName").getAsString() : id;
                // Colour is a plain JSON number, so red 0xFF0000 is stored and read back as
                // 16711680.
                int        col  = t.has("color") ? t.get("color").getAsInt() : TitleEntry.DEFAULT_COLOR;
                titles.put(id, new TitleEntry(id, name, col));
            }
            LOGGER.info("Loaded {} titles.", titles.size());
        } catch (Exception e) {
            LOGGER.error("Failed to load titles.json: {}", e.getMessage());
        }
    }

    public void save() {
        if (savePath == null) return;
        try {
            // Creates the ranks folder on the first save.
            Files.createDirectories(savePath.getParent());
            JsonObject obj = new JsonObject();
            for (TitleEntry e : titles.values()) {
                JsonObject t = new JsonObject();
                t.addProperty("displayName", e.displayName());
                t.addProperty("color",       e.color());
                obj.add(e.id(), t);
            }
            String json = new GsonBuilder().setPrettyPrinting().create().toJson(obj);
            // Overwrites the file with the full current map each time.
            Files.writeString(savePath, json);
        } catch (Exception e) {
            LOGGER.error("Failed to save titles.json: {}", e.getMessage());
        }
    }

    // ── Public API ───────────────────────────────────────────────────────────

    public boolean createTitle(String id, String displayName, int color) {
        // A duplicate id is rejected without overwriting the existing entry and without saving.
        if (titles.containsKey(id)) return false;
        titles.put(id, new TitleEntry(id, displayName, color));
        save();
        return true;
    }

    public boolean deleteTitle(String id) {
        // An unknown id returns false and skips the save.
        if (!titles.containsKey(id)) return false;
        titles.remove(id);
        save();
        return true;
    }

    /** Returns the TitleEntry for the given id, or null if not found. */
    public TitleEntry getTitle(String id) {
        return titles.get(id);
    }

    /** Returns all title entries in registration order (unmodifiable). */
    public Collection<TitleEntry> getAllTitles() {
        // The view wraps the live map, so later create or delete calls show through it.
        return Collections.unmodifiableCollection(titles.values());
    }

    /** Returns true if the given id is registered. */
    public boolean titleExists(String id) {
        return titles.containsKey(id);
    }

    /** Returns all registered title ids in order (unmodifiable). */
    public Set<String> getTitleIds() {
        return Collections.unmodifiableSet(titles.keySet());
    }
}
