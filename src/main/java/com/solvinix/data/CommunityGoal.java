/*
 * Holds one shared goal: a counter, current, that must reach target within the window [startAt,
 * endAt), plus reward milestones, per-player baselines and per-player contributions. It also
 * converts the goal to and from Gson JSON. Other code writes the progress; this class only derives
 * percent and activity from its fields. toJson leaves out default values (false flags, a zero
 * counter, empty collections and empty rewards), and fromJson restores the same defaults for
 * absent keys, so a round trip keeps every field.
 */
package com.solvinix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Objectif cooperatif : une jauge commune a remplir avant la fin de la
 * fenetre de contribution, avec des paliers intermediaires recompenses.
 */
public class CommunityGoal {

    /**
     * Chooses how progress is measured. It is stored by name(), so a stored name that matches no
     * constant makes fromJson keep STAT_SUM.
     */
    public enum Metric {
        STAT_SUM,
        VOTE_TARGET,
        EVENT_COUNT,
        REPUTATION_TOTAL
    }

    /** Palier intermediaire de la jauge : a x% on declenche une recompense. */
    public static class Milestone {
        /**
         * A percentage of target on the same 0..100 scale that percent() returns. fromJson reads
         * 100 when the key is absent.
         */
        public int pct;
        public EventReward reward = new EventReward();
        public boolean reached = false;

        public Milestone() {
        }

        public Milestone(int pct, EventReward reward) {
            this.pct = pct;
            this.reward = reward;
        }

        /**
         * Leaves out an empty reward and a false reached flag. fromJson then keeps the default new
         * EventReward and false.
         */
        public JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("pct", pct);
            if (!reward.isEmpty()) o.add("reward", reward.toJson());
            if (reached) o.addProperty("reached", true);
            return o;
        }

        public static Milestone fromJson(JsonObject o) {
            Milestone m = new Milestone();
            m.pct = o.has("pct") ? o.get("pct").getAsInt() : 100;
            if (o.has("reward")) m.reward = EventReward.fromJson(o.getAsJsonObject("reward"));
            if (o.has("reached")) m.reached = o.get("reached").getAsBoolean();
            return m;
        }
    }

    /**
     * Identity of the goal, written as the JSON id string. It is the only key that fromJson cannot
     * do without.
     */
    public final UUID id;
    public String title;
    public String description;
    public Metric metric = Metric.STAT_SUM;
    /**
     * Stays null when the key is absent or when the stored name matches no StatType constant.
     */
    public StatType stat = null;
    /**
     * Size of the goal. Zero or a negative value makes percent() report 0.
     */
    public long target = 0L;
    /** Avancement courant. */
    public long current = 0L;
    /** Debut / fin de la fenetre de contribution. */
    public long startAt;
    public long endAt;
    /** True une fois l'objectif termine. */
    public boolean completed = false;
    /** Paliers intermédiaires : recompense partielle à x%. */
    public final java.util.List<Milestone> milestones = new java.util.ArrayList<>();
    /** Valeur de la stat au demarrage (STAT_SUM) : la jauge suit la progression. */
    public final Map<UUID, Long> baseline = new LinkedHashMap<>();
    /** Part contribuee par chaque joueur. */
    public final Map<UUID, Long> contributors = new LinkedHashMap<>();
    /** Dernier compteur d'evenements deja decompte (EVENT_COUNT). */
    public long eventCounter = 0L;

    public CommunityGoal(UUID id) {
        this.id = id;
    }

    /**
     * Integer percentage clamped to 0..100 and truncated. For example, current 450 of target 1200
     * gives 45000/1200 = 37. A current above target gives 100, and a negative current gives 0.
     */
    public int percent() {
        if (target <= 0) return 0;
        return (int) Math.max(0, Math.min(100, current * 100 / target));
    }

    /**
     * The window is half-open: the goal is active at startAt and inactive from endAt onward. It is
     * always false once completed, whatever the time.
     */
    public boolean isActiveAt(long now) {
        return !completed && now >= startAt && now < endAt;
    }

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("id", id.toString());
        o.addProperty("title", title == null ? "" : title);
        o.addProperty("description", description == null ? "" : description);
        o.addProperty("metric", metric.name());
        if (stat != null) o.addProperty("stat", stat.name());
        o.addProperty("target", target);
        o.addProperty("current", current);
        o.addProperty("startAt", startAt);
        o.addProperty("endAt", endAt);
        if (completed) o.addProperty("completed", true);
        if (eventCounter != 0L) o.addProperty("eventCounter", eventCounter);
        if (!milestones.isEmpty()) {
            JsonArray arr = new JsonArray();
            for (Milestone m : milestones) arr.add(m.toJson());
            o.add("milestones", arr);
        }
        if (!baseline.isEmpty()) {
            JsonObject b = new JsonObject();
            for (var e : baseline.entrySet()) b.addProperty(e.getKey().toString(), e.getValue());
            o.add("baseline", b);
        }
        if (!contributors.isEmpty()) {
            JsonObject c = new JsonObject();
            for (var e : contributors.entrySet()) c.addProperty(e.getKey().toString(), e.getValue());
            o.add("contributors", c);
        }
        return o;
    }

    /**
     * Reads every key leniently. Absent keys keep the constructor defaults, and unknown metric or
     * stat names keep STAT_SUM or null. Baseline or contributor entries whose key is not a UUID
     * are dropped. A missing or malformed id is not caught, so it throws and ends the whole load.
     */
    public static CommunityGoal fromJson(JsonObject o) {
        CommunityGoal g = new CommunityGoal(UUID.fromString(o.get("id").getAsString()));
        g.title = o.has("title") ? o.get("title").getAsString() : "";
        g.description = o.has("description") ? o.get("description").getAsString() : "";
        if (o.has("metric")) try { g.metric = Metric.valueOf(o.get("metric").getAsString()); }
            catch (IllegalArgumentException ignored) { }
        if (o.has("stat")) try { g.stat = StatType.valueOf(o.get("stat").getAsString()); }
            catch (IllegalArgumentException ignored) { }
        if (o.has("target")) g.target = o.get("target").getAsLong();
        if (o.has("current")) g.current = o.get("current").getAsLong();
        if (o.has("startAt")) g.startAt = o.get("startAt").getAsLong();
        if (o.has("endAt")) g.endAt = o.get("endAt").getAsLong();
        if (o.has("completed")) g.completed = o.get("completed").getAsBoolean();
        if (o.has("eventCounter")) g.eventCounter = o.get("eventCounter").getAsLong();
        if (o.has("milestones")) {
            // Milestones are appended in stored order. The list is final and starts empty, so
            // nothing needs clearing first.
            for (JsonElement el : o.getAsJsonArray("milestones"))
                g.milestones.add(Milestone.fromJson(el.getAsJsonObject()));
        }
        if (o.has("baseline")) {
            // The LinkedHashMap keeps the JSON entry order, so a later toJson writes the players
            // in the same order.
            for (var e : o.getAsJsonObject("baseline").entrySet()) {
                try { g.baseline.put(UUID.fromString(e.getKey()), e.getValue().getAsLong()); }
                    catch (IllegalArgumentException ignored) { }
            }
        }
        if (o.has("contributors")) {
            for (var e : o.getAsJsonObject("contributors").entrySet()) {
                try { g.contributors.put(UUID.fromString(e.getKey()), e.getValue().getAsLong()); }
                    catch (IllegalArgumentException ignored) { }
            }
        }
        return g;
    }
}
