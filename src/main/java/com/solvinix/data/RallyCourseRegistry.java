/*
 * Keeps a world's rally courses by id, both in memory and in ranks/rally_courses.json. init sets
 * the path, creates the directory and reloads the map; each add, and each remove that finds a
 * course, rewrites the whole file. The map is a ConcurrentHashMap, so values() can be iterated
 * while other calls change it.
 */
package com.solvinix.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvinix.Ranks;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registre des parcours de rallye d'un monde.
 * Stocké dans ranks/rally_courses.json.
 */
public class RallyCourseRegistry {

    /**
     * Pretty printing keeps the saved file indented.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final ConcurrentHashMap<UUID, RallyCourse> courses = new ConcurrentHashMap<>();
    private Path file;

    public void init(Path worldDir) {
        Path base = worldDir.resolve("ranks");
        file = base.resolve("rally_courses.json");
        try {
            Files.createDirectories(base);
        } catch (IOException e) {
            Ranks.LOGGER.error("Failed to create ranks directory for rally courses", e);
        }
        load();
    }

    private void load() {
        // Clearing first makes a reload replace the map rather than merge into it.
        courses.clear();
        if (file == null || !Files.exists(file)) return;
        try {
            JsonObject root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            if (root.has("courses")) {
                for (var el : root.getAsJsonArray("courses")) {
                    // Each entry is parsed on its own, so one malformed course is logged and
                    // skipped while the rest still load.
                    try {
                        RallyCourse c = RallyCourse.fromJson(el.getAsJsonObject());
                        courses.put(c.id, c);
                    } catch (Exception e) {
                        Ranks.LOGGER.warn("Skipping malformed rally course entry", e);
                    }
                }
            }
            Ranks.LOGGER.info("Loaded {} rally courses", courses.size());
        } catch (Exception e) {
            // A file that cannot be read or is not a JSON object is logged and leaves the map
            // empty.
            Ranks.LOGGER.error("Failed to load rally courses", e);
        }
    }

    public void save() {
        if (file == null) return;
        try {
            JsonObject root = new JsonObject();
            JsonArray arr = new JsonArray();
            // File order follows map iteration, not creation time; all() sorts when reading.
            for (RallyCourse c : courses.values()) arr.add(c.toJson());
            root.add("courses", arr);
            Files.writeString(file, GSON.toJson(root));
        } catch (IOException e) {
            Ranks.LOGGER.error("Failed to save rally courses", e);
        }
    }

    public RallyCourse get(UUID id) {
        return id == null ? null : courses.get(id);
    }

    public List<RallyCourse> all() {
        List<RallyCourse> out = new ArrayList<>(courses.values());
        // Sorted oldest first by createdAt; courses with equal times come in map order.
        out.sort(Comparator.comparingLong(c -> c.createdAt));
        return out;
    }

    public void add(RallyCourse c) {
        // A course with an existing id replaces it, and the whole file is then rewritten.
        courses.put(c.id, c);
        save();
    }

    public void remove(UUID id) {
        // Saves only when a course was actually removed.
        if (courses.remove(id) != null) save();
    }
}
