package com.solvinix.config;

import com.google.gson.JsonObject;

import net.minecraft.network.RegistryFriendlyByteBuf;

/**
 * One build objective of a grade, validated by the players' peers; gradeId is the id of the
 * grade it belongs to.
 */
public record ObjectiveDefinition(String id, String displayName, String description, String gradeId) {

    public JsonObject toJson() {
        JsonObject obj = new JsonObject();
        obj.addProperty("id", id);
        obj.addProperty("displayName", displayName);
        obj.addProperty("description", description);
        obj.addProperty("gradeId", gradeId);
        return obj;
    }

    /**
     * Only description is optional and defaults to "". A missing id, displayName or gradeId makes
     * Gson's get return null, so getAsString throws instead of building a partial objective.
     */
    public static ObjectiveDefinition fromJson(JsonObject obj) {
        return new ObjectiveDefinition(
                obj.get("id").getAsString(),
                obj.get("displayName").getAsString(),
                obj.has("description") ? obj.get("description").getAsString() : "",
                obj.get("gradeId").getAsString()
        );
    }

    /** Field order here is the wire format and must match decode. */
    public void encode(RegistryFriendlyByteBuf buf) {
        buf.writeUtf(id);
        buf.writeUtf(displayName);
        buf.writeUtf(description);
        buf.writeUtf(gradeId);
    }

    /**
     * Java evaluates arguments left to right, so the four reads fill id, displayName, description
     * and gradeId in encode's order.
     */
    public static ObjectiveDefinition decode(RegistryFriendlyByteBuf buf) {
        return new ObjectiveDefinition(buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readUtf());
    }
}
