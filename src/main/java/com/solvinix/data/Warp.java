/*
 * A player-created teleport point with its position, display data and social counters, saved as a
 * Gson JsonObject. likedBy maps each player to the number of likes they gave, and getLikes adds
 * those counts up. visitors keeps distinct visitors other than the owner, while visits counts
 * every recorded visit. toJson leaves default values out, and fromJson restores them, skipping
 * like and visitor entries whose UUID does not parse.
 */
package com.solvinix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Warp {
    public final UUID id;
    public UUID ownerUuid;
    public String ownerName;
    public String name;
    public String description;
    public String dim;
    public double x, y, z;
    public float yaw, pitch;
    public String iconItem = "minecraft:compass";
    public boolean hasPhoto = false;
    public long createdAt;
    public int visits = 0;
    public boolean pinned = false;
    /**
     * Only positive counts are written or loaded. The LinkedHashMap keeps entries in insertion
     * order, so the JSON order stays the same between saves.
     */
    private final Map<UUID, Integer> likedBy = new LinkedHashMap<>();
    private final Set<UUID> visitors = new LinkedHashSet<>();

    public static final int NAME_CAP = 24;
    public static final int DESC_CAP = 100;

    public Warp(UUID id, UUID ownerUuid, String ownerName, String name, String description,
                String dim, double x, double y, double z, float yaw, float pitch, long createdAt) {
        this.id = id;
        this.ownerUuid = ownerUuid;
        this.ownerName = ownerName;
        this.name = name;
        this.description = description;
        this.dim = dim;
        this.x = x; this.y = y; this.z = z;
        this.yaw = yaw; this.pitch = pitch;
        this.createdAt = createdAt;
    }

    /**
     * Adds up the per-player counts, for example 2 from one player and 1 from another give 3.
     */
    public int getLikes() {
        int total = 0;
        for (int n : likedBy.values()) total += n;
        return total;
    }

    public boolean isLikedBy(UUID u) { return likedBy.getOrDefault(u, 0) > 0; }
    public int getLikesFrom(UUID u) { return likedBy.getOrDefault(u, 0); }

    /** Augmente le nombre de likes laisses par {@code u} de 1. Retourne le nouveau nombre de likes de {@code u}. */
    public int addLike(UUID u) {
        // No limit is applied here; each call raises this player's count by one.
        int n = likedBy.getOrDefault(u, 0) + 1;
        likedBy.put(u, n);
        return n;
    }

    public int getDistinctVisitors() { return visitors.size(); }

    /**
     * Enregistre une visite de ce warp. Le compteur {@code visits}
     * monte de 1 à chaque appel ; {@code visitors} n'enregistre un UUID qu'à
     * sa première venue (l'auto-visite est donc exclue). Retourne true si le
     * joueur était un nouveau visiteur distinct.
     */
    public boolean addVisit(UUID visitor) {
        // visits goes up before the checks, so visits from the owner and null visits still count.
        // The && chain stops early, so the owner is never added to visitors.
        visits++;
        return visitor != null && !visitor.equals(ownerUuid) && visitors.add(visitor);
    }

    /** Nettoie les entrées utilisateur : retire codes couleur §, contrôles, limite de longueur. */
    public static String sanitize(String s, int cap) {
        if (s == null) return "";
        StringBuilder b = new StringBuilder();
        // The loop stops once cap characters are kept, and trim may shorten the result further. A
        // § skips itself and the next character, and control characters are dropped. For example,
        // "§aHi\n there" becomes "Hi there".
        for (int i = 0; i < s.length() && b.length() < cap; i++) {
            char c = s.charAt(i);
            if (c == '§') { i++; continue; }
            if (c < ' ') continue;
            b.append(c);
        }
        return b.toString().trim();
    }

    /**
     * id and ownerUuid must not be null, because toString is called on both.
     */
    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("id", id.toString());
        o.addProperty("owner", ownerUuid.toString());
        o.addProperty("ownerName", ownerName);
        o.addProperty("name", name);
        o.addProperty("description", description);
        o.addProperty("dim", dim);
        o.addProperty("x", x); o.addProperty("y", y); o.addProperty("z", z);
        o.addProperty("yaw", yaw); o.addProperty("pitch", pitch);
        o.addProperty("icon", iconItem);
        if (hasPhoto) o.addProperty("photo", true);
        o.addProperty("createdAt", createdAt);
        if (visits > 0) o.addProperty("visits", visits);
        if (pinned) o.addProperty("pinned", true);
        if (!likedBy.isEmpty()) {
            JsonObject liked = new JsonObject();
            for (Map.Entry<UUID, Integer> e : likedBy.entrySet()) {
                // Non-positive counts are skipped, and the likedBy key is left out when no entry
                // remains.
                if (e.getValue() == null || e.getValue() <= 0) continue;
                liked.addProperty(e.getKey().toString(), e.getValue());
            }
            if (liked.size() > 0) o.add("likedBy", liked);
        }
        if (!visitors.isEmpty()) {
            JsonArray arr = new JsonArray();
            for (UUID u : visitors) arr.add(u.toString());
            o.add("visitors", arr);
        }
        return o;
    }

    public static Warp fromJson(JsonObject o) {
        // id and owner are required. A missing key or an invalid UUID throws here, and
        // WarpRegistry.load catches the error and skips the entry.
        UUID id = UUID.fromString(o.get("id").getAsString());
        UUID owner = UUID.fromString(o.get("owner").getAsString());
        Warp w = new Warp(id, owner,
            o.has("ownerName") ? o.get("ownerName").getAsString() : "?",
            o.has("name") ? o.get("name").getAsString() : "Warp",
            o.has("description") ? o.get("description").getAsString() : "",
            o.has("dim") ? o.get("dim").getAsString() : "minecraft:overworld",
            o.has("x") ? o.get("x").getAsDouble() : 0,
            o.has("y") ? o.get("y").getAsDouble() : 0,
            o.has("z") ? o.get("z").getAsDouble() : 0,
            o.has("yaw") ? o.get("yaw").getAsFloat() : 0f,
            o.has("pitch") ? o.get("pitch").getAsFloat() : 0f,
            o.has("createdAt") ? o.get("createdAt").getAsLong() : 0);
        if (o.has("icon")) w.iconItem = o.get("icon").getAsString();
        if (o.has("photo")) w.hasPhoto = o.get("photo").getAsBoolean();
        if (o.has("visits")) w.visits = o.get("visits").getAsInt();
        if (o.has("pinned")) w.pinned = o.get("pinned").getAsBoolean();
        if (o.has("likedBy") && o.get("likedBy").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("likedBy").entrySet()) {
                try {
                    int n = e.getValue().getAsInt();
                    // Counts of zero or less are not stored, and a key that is not a UUID skips
                    // only that entry.
                    if (n > 0) w.likedBy.put(UUID.fromString(e.getKey()), n);
                } catch (IllegalArgumentException | IllegalStateException ignored) {}
            }
        }
        if (o.has("visitors") && o.get("visitors").isJsonArray()) {
            for (JsonElement elem : o.getAsJsonArray("visitors")) {
                // Strings that are not valid UUIDs are skipped, and the set drops duplicates.
                try { w.visitors.add(UUID.fromString(elem.getAsString())); }
                catch (IllegalArgumentException ignored) {}
            }
        }
        return w;
    }
}
