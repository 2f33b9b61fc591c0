/*
 * A rally course with mutable public fields, set directly by callers: an id, a name, a dimension
 * key, a radius and an ordered list of waypoints stored as {x, y, z} arrays. toJson and fromJson
 * convert it to and from JSON, and fields missing from the JSON keep their defaults.
 */
package com.solvinix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RallyCourse {

    public final UUID id;
    public String name = "";
    public String dim = "minecraft:overworld";
    public double radius = 20.0;
    /**
     * Each array must hold at least three numbers; toJson reads only indices 0 to 2.
     */
    public final List<double[]> waypoints = new ArrayList<>();
    public UUID createdBy = null;
    public long createdAt = 0L;

    public RallyCourse(UUID id) {
        this.id = id;
    }

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("id", id.toString());
        // A null name is written as "".
        o.addProperty("name", name == null ? "" : name);
        o.addProperty("dim", dim);
        o.addProperty("radius", radius);
        JsonArray arr = new JsonArray();
        for (double[] wp : waypoints) {
            JsonArray pt = new JsonArray();
            pt.add(wp[0]);
            pt.add(wp[1]);
            pt.add(wp[2]);
            arr.add(pt);
        }
        o.add("waypoints", arr);
        if (createdBy != null) o.addProperty("createdBy", createdBy.toString());
        o.addProperty("createdAt", createdAt);
        return o;
    }

    public static RallyCourse fromJson(JsonObject o) {
        // The id is required; a missing or malformed id throws, unlike createdBy.
        RallyCourse c = new RallyCourse(UUID.fromString(o.get("id").getAsString()));
        if (o.has("name")) c.name = o.get("name").getAsString();
        if (o.has("dim")) c.dim = o.get("dim").getAsString();
        if (o.has("radius")) c.radius = o.get("radius").getAsDouble();
        if (o.has("waypoints")) {
            for (var el : o.getAsJsonArray("waypoints")) {
                JsonArray pt = el.getAsJsonArray();
                // Points with fewer than three numbers are skipped silently, and any extra numbers
                // are ignored.
                if (pt.size() >= 3) {
                    c.waypoints.add(new double[]{pt.get(0).getAsDouble(), pt.get(1).getAsDouble(), pt.get(2).getAsDouble()});
                }
            }
        }
        if (o.has("createdBy")) {
            // A malformed creator id leaves createdBy null instead of rejecting the whole course.
            try { c.createdBy = UUID.fromString(o.get("createdBy").getAsString()); } catch (IllegalArgumentException ignored) {}
        }
        if (o.has("createdAt")) c.createdAt = o.get("createdAt").getAsLong();
        return c;
    }
}
