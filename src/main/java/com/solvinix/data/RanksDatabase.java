/*
 * Caches per-player rank data and stores each player under ranks/players as two files, <uuid>.json
 * for the profile and <uuid>.chunks for chunk data. Profiles are loaded lazily by getOrCreate,
 * saved on every AUTO_SAVE_INTERVAL_TICKS-th call to tick, and saved and dropped by unloadPlayer.
 * The offline helpers read profiles from disk without caching them; addStatOffline writes its
 * change back at once. init must run first, since no method touches the disk while playersDir is
 * null.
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
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

public class RanksDatabase {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * ConcurrentHashMap.computeIfAbsent is atomic, so the loader runs at most once for a uuid
     * while it is absent.
     */
    private final ConcurrentHashMap<UUID, PlayerRankData> players = new ConcurrentHashMap<>();
    private Path playersDir;
    private int autoSaveCounter = 0;
    /**
     * 6000 ticks are 5 minutes at 20 ticks a second, if tick is called once per server tick.
     */
    private static final int AUTO_SAVE_INTERVAL_TICKS = 6000; // 5 minutes

    public void init(Path worldDir) {
        playersDir = worldDir.resolve("ranks").resolve("players");
        try {
            Files.createDirectories(playersDir);
        } catch (IOException e) {
            Ranks.LOGGER.error("Failed to create ranks directory", e);
        }
    }

    public PlayerRankData getOrCreate(UUID uuid, String name) {
        // A profile loaded from disk takes the name passed in. An exception thrown inside the
        // loader leaves the map without an entry for this uuid.
        return players.computeIfAbsent(uuid, id -> {
            PlayerRankData loaded = loadFromDisk(id);
            if (loaded != null) {
                loaded.setPlayerName(name);
                return loaded;
            }
            // Reaching this point with the file present means loadFromDisk could not read or parse
            // it.
            if (playersDir != null && Files.exists(playersDir.resolve(id.toString() + ".json"))) {
                // Stored data exists but could not be read; it is copied aside, as the empty
                // profile's first save overwrites it.
                String aside = ".corrupt-" + System.currentTimeMillis();
                for (String ext : new String[] {".json", ".chunks"}) {
                    Path f = playersDir.resolve(id.toString() + ext);
                    try {
                        if (Files.exists(f)) Files.copy(f, f.resolveSibling(f.getFileName() + aside));
                    } catch (IOException e) {
                        // Aborting here prevents an empty profile from being created while the
                        // only copy of the stored data is still at risk.
                        throw new IllegalStateException("Stored rank data for " + id + " could not be loaded nor copied aside", e);
                    }
                }
            }
            return new PlayerRankData(id, name);
        });
    }

    public PlayerRankData get(UUID uuid) {
        return players.get(uuid);
    }

    public Collection<PlayerRankData> getAllLoaded() {
        // A live view of the cache, not a copy.
        return players.values();
    }

    /** Charge TOUS les profils depuis le disque (pour le leaderboard). */
    public List<PlayerRankData> loadAllProfiles() {
        // Starts from the cached profiles, so an online player's in-memory data wins over the
        // older file.
        Map<UUID, PlayerRankData> result = new HashMap<>(players);
        if (playersDir == null || !Files.exists(playersDir)) return new ArrayList<>(result.values());
        try (Stream<Path> stream = Files.list(playersDir)) {
            stream.filter(p -> p.getFileName().toString().endsWith(".json"))
                  .forEach(p -> {
                      String fname = p.getFileName().toString();
                      // Strips the five-character ".json" suffix; names that are not UUIDs throw
                      // and are skipped, while the .corrupt copies never get here since they do
                      // not end in .json.
                      String idStr = fname.substring(0, fname.length() - 5);
                      try {
                          UUID uuid = UUID.fromString(idStr);
                          if (!result.containsKey(uuid)) {
                              PlayerRankData loaded = loadFromDisk(uuid);
                              // Profiles read here are not added to the cache, and unreadable ones
                              // are left out.
                              if (loaded != null) result.put(uuid, loaded);
                          }
                      } catch (IllegalArgumentException ignored) {}
                  });
        } catch (IOException e) {
            Ranks.LOGGER.error("Failed to scan player profiles for leaderboard", e);
        }
        return new ArrayList<>(result.values());
    }

    public void tick() {
        // Counts calls; the cache is saved on every 6000th call.
        autoSaveCounter++;
        if (autoSaveCounter >= AUTO_SAVE_INTERVAL_TICKS) {
            autoSaveCounter = 0;
            saveAll();
        }
    }

    public void saveAll() {
        for (PlayerRankData data : players.values()) {
            saveToDisk(data);
        }
    }

    public void savePlayer(UUID uuid) {
        PlayerRankData data = players.get(uuid);
        if (data != null) saveToDisk(data);
    }

    public void savePlayerData(PlayerRankData data) {
        if (data != null) saveToDisk(data);
    }

    public void unloadPlayer(UUID uuid) {
        // The player is removed from the cache before saving, so if the save fails the error is
        // only logged and the data is gone from memory.
        PlayerRankData data = players.remove(uuid);
        if (data != null) {
            saveToDisk(data);
        }
    }

    private void saveToDisk(PlayerRankData data) {
        if (playersDir == null) return;
        Path file = playersDir.resolve(data.getPlayerUuid().toString() + ".json");
        Path chunksFile = playersDir.resolve(data.getPlayerUuid().toString() + ".chunks");
        try {
            // Each save overwrites both of the player's files.
            Files.writeString(file, GSON.toJson(data.toJson()));
            Files.writeString(chunksFile, GSON.toJson(data.chunksToJson()));
        } catch (IOException e) {
            Ranks.LOGGER.error("Failed to save player data for {}", data.getPlayerUuid(), e);
        }
    }

    private PlayerRankData loadFromDisk(UUID uuid) {
        // Returns null when the profile file is absent or any read or parse step fails, logging
        // the error. A missing chunks file is allowed and leaves chunk data as fromJson set it.
        if (playersDir == null) return null;
        Path file = playersDir.resolve(uuid.toString() + ".json");
        if (!Files.exists(file)) return null;
        try {
            String json = Files.readString(file);
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            PlayerRankData data = PlayerRankData.fromJson(obj);

            // Charge les chunks depuis le fichier .chunks séparé
            Path chunksFile = playersDir.resolve(uuid.toString() + ".chunks");
            if (Files.exists(chunksFile)) {
                String chunksJson = Files.readString(chunksFile);
                JsonArray chunksArr = JsonParser.parseString(chunksJson).getAsJsonArray();
                data.loadChunksFromJson(chunksArr);
            }

            return data;
        } catch (Exception e) {
            Ranks.LOGGER.error("Failed to load player data for {}", uuid, e);
            return null;
        }
    }

    public PlayerRankData loadOffline(UUID uuid) {
        // An offline result is not cached, so changes to it persist only if passed to
        // savePlayerData.
        PlayerRankData cached = players.get(uuid);
        if (cached != null) return cached;
        return loadFromDisk(uuid);
    }

    public void addStatOffline(UUID uuid, StatType type, long amount) {
        // A cached player gets the stat in memory and is written with the next save. An offline
        // player is loaded, changed and written at once, and a player with no readable file is
        // skipped.
        PlayerRankData data = players.get(uuid);
        if (data != null) {
            data.addStat(type, amount);
            return;
        }
        data = loadFromDisk(uuid);
        if (data != null) {
            data.addStat(type, amount);
            saveToDisk(data);
        }
    }
}
