/*
 * Holds one calendar event: what it is, where it happens, its time window, its lifecycle state,
 * launch and difficulty votes, participants, winner and reward. toJson omits optional fields that
 * are empty, null or at their default. fromJson rebuilds them from field initializers, so absent
 * keys read back as those defaults. Malformed UUIDs in votes, participants, winner or creator are
 * skipped one at a time, and an unknown state name keeps ANNOUNCED. A missing or invalid id, or an
 * unknown type name, makes fromJson throw.
 */
package com.solvinix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Un evenement du calendrier de jeu, avec sa cible, son calendrier, ses votes,
 * ses participants et sa recompense. Serialisable en JSON.
 */
public class GameEvent {

    /**
     * Set only by the constructor; fromJson takes it from the required "id" key.
     */
    public final UUID id;
    public Type type;
    /**
     * Has no initializer, yet toJson calls type.name(), so it must be assigned before saving.
     * fromJson falls back to SCHEDULED when the key is absent.
     */
    public enum Type { SCHEDULED, HAPPENING }

    public enum State { ANNOUNCED, ACTIVE, RESOLVING, ARCHIVED }

    /** Type d'event, "" si aucun. */
    public String kind = "";
    /** Variante de l'event, "" si aucune. */
    public String variant = "";

    /** Difficulte du challenge, "normal" par defaut. */
    public String difficulty = "normal";

    /** Choix secondaire (type et variante). "" = aucun. */
    public String altKind = "";
    /**
     * Written only together with a non-empty altKind, so an altVariant without an altKind is lost
     * on save.
     */
    public String altVariant = "";

    /** Votes pour lancer l'event : playerUuid -> oui/non. */
    public final Map<UUID, Boolean> votes = new HashMap<>();
    /** Votes pour la difficulte : playerUuid -> difficulte choisie. */
    public final Map<UUID, String> diffVotes = new HashMap<>();

    public String title;
    public String description;
    public String iconItem = "minecraft:compass";
    /** Vrai si une photo est attachee a l'annonce. */
    public boolean hasPhoto = false;

    // --- Cible (ou se deroule l'event) ---
    public String dim = "minecraft:overworld";
    public double x;
    public double y;
    public double z;
    public float yaw;
    public float pitch;

    // --- Calendrier ---
    public long createdAt;
    public long startAt;
    public long endAt;

    public State state = State.ANNOUNCED;

    public EventReward reward = new EventReward();
    /**
     * Insertion order is kept, so the saved array lists participants in join order, and re-adding
     * a player has no effect.
     */
    public final Set<UUID> participants = new LinkedHashSet<>();

    public UUID winner = null;
    public UUID createdBy = null;

    public GameEvent(UUID id) {
        this.id = id;
    }

    /** Vrai si l'event est actif et que {@code now} tombe dans sa plage horaire. */
    public boolean isActiveAt(long now) {
        // The window is half-open. With startAt 100 and endAt 200, now 100 and 199 are active but
        // 200 is not. Any state other than ACTIVE gives false whatever the time.
        return state == State.ACTIVE && now >= startAt && now < endAt;
    }

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("id", id.toString());
        o.addProperty("type", type.name());
        if (!kind.isEmpty()) o.addProperty("kind", kind);
        if (!variant.isEmpty()) o.addProperty("variant", variant);
        // "normal" is left out and restored by the field initializer on load.
        if (!"normal".equals(difficulty)) o.addProperty("difficulty", difficulty);
        if (!altKind.isEmpty()) { o.addProperty("altKind", altKind); o.addProperty("altVariant", altVariant); }
        if (!votes.isEmpty()) {
            JsonObject v = new JsonObject();
            for (Map.Entry<UUID, Boolean> en : votes.entrySet()) v.addProperty(en.getKey().toString(), en.getValue());
            o.add("votes", v);
        }
        if (!diffVotes.isEmpty()) {
            JsonObject v = new JsonObject();
            for (Map.Entry<UUID, String> en : diffVotes.entrySet()) v.addProperty(en.getKey().toString(), en.getValue());
            o.add("diffVotes", v);
        }
        // A null title or description is saved as "", so it reads back as "" rather than null.
        o.addProperty("title", title == null ? "" : title);
        o.addProperty("description", description == null ? "" : description);
        o.addProperty("iconItem", iconItem);
        if (hasPhoto) o.addProperty("hasPhoto", true);
        o.addProperty("dim", dim);
        o.addProperty("x", x);
        o.addProperty("y", y);
        o.addProperty("z", z);
        o.addProperty("yaw", yaw);
        o.addProperty("pitch", pitch);
        o.addProperty("createdAt", createdAt);
        o.addProperty("startAt", startAt);
        o.addProperty("endAt", endAt);
        o.addProperty("state", state.name());
        // On load, an absent reward key leaves the fresh EventReward from the field initializer in
        // place.
        if (!reward.isEmpty()) o.add("reward", reward.toJson());
        if (!participants.isEmpty()) {
            JsonArray arr = new JsonArray();
            for (UUID u : participants) arr.add(u.toString());
            o.add("participants", arr);
        }
        if (winner != null) o.addProperty("winner", winner.toString());
        if (createdBy != null) o.addProperty("createdBy", createdBy.toString());
        return o;
    }

    public static GameEvent fromJson(JsonObject o) {
        // Gson returns null for a missing "id", so getAsString fails. A malformed string makes
        // UUID.fromString throw.
        GameEvent e = new GameEvent(UUID.fromString(o.get("id").getAsString()));
        // Unlike state, an unknown type name is not caught and aborts the whole load.
        e.type = o.has("type") ? Type.valueOf(o.get("type").getAsString()) : Type.SCHEDULED;
        if (o.has("kind")) e.kind = o.get("kind").getAsString();
        if (o.has("variant")) e.variant = o.get("variant").getAsString();
        if (o.has("difficulty")) e.difficulty = o.get("difficulty").getAsString();
        if (o.has("altKind")) {
            e.altKind = o.get("altKind").getAsString();
            e.altVariant = o.has("altVariant") ? o.get("altVariant").getAsString() : "";
        }
        // Each entry whose key is not a valid UUID is dropped alone, and the other votes still
        // load.
        if (o.has("votes")) for (Map.Entry<String, JsonElement> en : o.getAsJsonObject("votes").entrySet())
            try { e.votes.put(UUID.fromString(en.getKey()), en.getValue().getAsBoolean()); } catch (IllegalArgumentException ignored) {}
        if (o.has("diffVotes")) for (Map.Entry<String, JsonElement> en : o.getAsJsonObject("diffVotes").entrySet())
            try { e.diffVotes.put(UUID.fromString(en.getKey()), en.getValue().getAsString()); } catch (IllegalArgumentException ignored) {}
        e.title = o.has("title") ? o.get("title").getAsString() : "";
        e.description = o.has("description") ? o.get("description").getAsString() : "";
        if (o.has("iconItem")) e.iconItem = o.get("iconItem").getAsString();
        if (o.has("hasPhoto")) e.hasPhoto = o.get("hasPhoto").getAsBoolean();
        if (o.has("dim")) e.dim = o.get("dim").getAsString();
        if (o.has("x")) e.x = o.get("x").getAsDouble();
        if (o.has("y")) e.y = o.get("y").getAsDouble();
        if (o.has("z")) e.z = o.get("z").getAsDouble();
        if (o.has("yaw")) e.yaw = o.get("yaw").getAsFloat();
        if (o.has("pitch")) e.pitch = o.get("pitch").getAsFloat();
        if (o.has("createdAt")) e.createdAt = o.get("createdAt").getAsLong();
        if (o.has("startAt")) e.startAt = o.get("startAt").getAsLong();
        if (o.has("endAt")) e.endAt = o.get("endAt").getAsLong();
        // An unrecognized name is ignored, so the state stays ANNOUNCED.
        if (o.has("state")) try { e.state = State.valueOf(o.get("state").getAsString()); } catch (IllegalArgumentException ignored) {}
        if (o.has("reward")) e.reward = EventReward.fromJson(o.getAsJsonObject("reward"));
        if (o.has("participants")) for (var el : o.getAsJsonArray("participants"))
            try { e.participants.add(UUID.fromString(el.getAsString())); } catch (IllegalArgumentException ignored) {}
        // An invalid UUID leaves winner null, which is the same as having no winner.
        if (o.has("winner")) try { e.winner = UUID.fromString(o.get("winner").getAsString()); } catch (IllegalArgumentException ignored) {}
        if (o.has("createdBy")) try { e.createdBy = UUID.fromString(o.get("createdBy").getAsString()); } catch (IllegalArgumentException ignored) {}
        return e;
    }
}
