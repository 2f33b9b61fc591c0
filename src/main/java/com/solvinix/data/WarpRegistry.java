/*
 * Keeps every warp in memory, keyed by id, and saves them as one pretty-printed JSON array in
 * ranks/warps.json under the world directory, with each warp's photo stored as <id>.png in
 * ranks/warps. init must run first, because it sets both paths and loads the file. Before that,
 * save does nothing and the image methods return null or false, or do nothing. add and remove save
 * at once, while code that changes a Warp in place calls markDirty, and tick saves dirty data once
 * every 6000 calls.
 */
package com.solvinix.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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

public class WarpRegistry {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final int AUTO_SAVE_INTERVAL_TICKS = 6000;

    /** Taille maximale d'une image de warp en octets. */
    public static final int MAX_IMAGE_BYTES = 900 * 1024;

    /**
     * The map allows concurrent access, and iterating its values in save or byOwner sees a weakly
     * consistent view.
     */
    private final ConcurrentHashMap<UUID, Warp> warps = new ConcurrentHashMap<>();
    private Path warpsFile;
    private Path imagesDir;
    private boolean dirty = false;
    private int autoSaveCounter = 0;

    public void init(Path worldDir) {
        Path base = worldDir.resolve("ranks");
        this.warpsFile = base.resolve("warps.json");
        this.imagesDir = base.resolve("warps");
        // If the directory cannot be created, the error is only logged. load still runs, and later
        // writes fail and are logged.
        try {
            Files.createDirectories(imagesDir);
        } catch (IOException e) {
            Ranks.LOGGER.error("Failed to create warps directory", e);
        }
        load();
    }

    private void load() {
        // The map is cleared first, so calling init again replaces the warps, and a missing file
        // leaves the registry empty.
        warps.clear();
        if (warpsFile == null || !Files.exists(warpsFile)) return;
        try {
            String json = Files.readString(warpsFile);
            JsonArray arr = JsonParser.parseString(json).getAsJsonArray();
            for (JsonElement el : arr) {
                // Each entry has its own try, so one bad entry is skipped. The outer catch handles
                // a file that cannot be read or parsed, or whose root is not an array.
                try {
                    Warp w = Warp.fromJson(el.getAsJsonObject());
                    warps.put(w.id, w);
                } catch (Exception e) {
                    Ranks.LOGGER.warn("Skipping malformed warp entry", e);
                }
            }
            Ranks.LOGGER.info("Loaded {} warps", warps.size());
        } catch (Exception e) {
            Ranks.LOGGER.error("Failed to load warps", e);
        }
    }

    public void save() {
        if (warpsFile == null) return;
        try {
            JsonArray arr = new JsonArray();
            for (Warp w : warps.values()) arr.add(w.toJson());
            Files.writeString(warpsFile, GSON.toJson(arr));
            // dirty is cleared only when the write succeeds, so a failed save is tried again at
            // the next auto-save point.
            dirty = false;
        } catch (IOException e) {
            Ranks.LOGGER.error("Failed to save warps", e);
        }
    }

    public void markDirty() { dirty = true; }

    public void tick() {
        autoSaveCounter++;
        // The counter resets every 6000 calls whether or not anything was saved. A save from add
        // or remove clears dirty but does not reset the counter.
        if (autoSaveCounter >= AUTO_SAVE_INTERVAL_TICKS) {
            autoSaveCounter = 0;
            if (dirty) save();
        }
    }

    public Warp get(UUID id) { return warps.get(id); }
    public Collection<Warp> all() { return warps.values(); }

    public List<Warp> byOwner(UUID owner) {
        List<Warp> out = new ArrayList<>();
        // This is a linear scan over all warps, and every warp's ownerUuid must not be null.
        for (Warp w : warps.values()) if (w.ownerUuid.equals(owner)) out.add(w);
        return out;
    }

    public int countByOwner(UUID owner) {
        int n = 0;
        for (Warp w : warps.values()) if (w.ownerUuid.equals(owner)) n++;
        return n;
    }

    public void add(Warp w) {
        warps.put(w.id, w);
        markDirty();
        // save clears dirty only on success. If the write fails, dirty stays set and tick tries
        // again later.
        save();
    }

    public void remove(UUID id) {
        Warp w = warps.remove(id);
        if (w != null) {
            // The image is deleted only when a warp was actually removed.
            deleteImage(id);
            markDirty();
            save();
        }
    }

    /** Chemin du fichier image d'un warp (dossier ranks/warps). */
    public Path imageFile(UUID warpId) {
        // The file name is the warp's UUID followed by ".png". The result is null before init.
        return imagesDir != null ? imagesDir.resolve(warpId.toString() + ".png") : null;
    }

    public boolean hasImage(UUID warpId) {
        Path p = imageFile(warpId);
        return p != null && Files.exists(p);
    }

    /** Enregistre l'image PNG d'un warp sur disque. */
    public void writeImage(UUID warpId, byte[] png) {
        Path p = imageFile(warpId);
        // Does nothing before init or when there is no data. An existing file is overwritten.
        if (p == null || png == null) return;
        try {
            Files.write(p, png);
        } catch (IOException e) {
            Ranks.LOGGER.error("Failed to write warp image for {}", warpId, e);
        }
    }

    public byte[] readImage(UUID warpId) {
        Path p = imageFile(warpId);
        // The result is null when the file is missing, before init, or after a read error, and
        // callers cannot tell these cases apart.
        if (p == null || !Files.exists(p)) return null;
        try {
            return Files.readAllBytes(p);
        } catch (IOException e) {
            Ranks.LOGGER.error("Failed to read warp image for {}", warpId, e);
            return null;
        }
    }

    public void deleteImage(UUID warpId) {
        Path p = imageFile(warpId);
        if (p == null) return;
        // deleteIfExists means a warp without an image is not an error.
        try { Files.deleteIfExists(p); } catch (IOException e) {
            Ranks.LOGGER.error("Failed to delete warp image for {}", warpId, e);
        }
    }
}
