/*
 * Holds one reward (reputation and civisme amounts, an optional cosmetic given by type and id, an
 * optional badge id), renders it as a one-line summary, and converts it to and from a JSON object.
 * Zero or empty fields are left out of the JSON and read back as their defaults.
 */
package com.solvinix.data;

import com.google.gson.JsonObject;

public class EventReward {
    public int reputation = 0;
    public int civisme = 0;
    public String cosmeticType = "";
    public String cosmeticId = "";
    /** Id de badge decerne ; vide si aucun. */
    public String badge = "";

    public boolean isEmpty() {
        // cosmeticId is not checked: the cosmetic counts only through cosmeticType.
        return reputation == 0 && civisme == 0 && cosmeticType.isEmpty() && badge.isEmpty();
    }

    /** Resume lisible de la recompense. */
    public String label() {
        StringBuilder sb = new StringBuilder();
        // Each part ends with two spaces that trim removes at the end, e.g. reputation 5 and badge
        // "fete" give "+5 reputation  badge «fete»".
        if (reputation != 0) sb.append("+").append(reputation).append(" reputation  ");
        if (civisme != 0) sb.append("+").append(civisme).append(" civisme  ");
        if (!cosmeticType.isEmpty()) sb.append("cosmetique ").append(cosmeticType).append(" \u00ab").append(cosmeticId).append("\u00bb  ");
        if (!badge.isEmpty()) sb.append("badge \u00ab").append(badge).append("\u00bb  ");
        String s = sb.toString().trim();
        // All fields zero or empty gives "(aucune)".
        return s.isEmpty() ? "(aucune)" : s;
    }

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        if (reputation != 0) o.addProperty("reputation", reputation);
        if (civisme != 0) o.addProperty("civisme", civisme);
        if (!cosmeticType.isEmpty()) o.addProperty("cosmeticType", cosmeticType);
        if (!cosmeticId.isEmpty()) o.addProperty("cosmeticId", cosmeticId);
        if (!badge.isEmpty()) o.addProperty("badge", badge);
        return o;
    }

    public static EventReward fromJson(JsonObject o) {
        EventReward r = new EventReward();
        // A null object yields the default, empty reward.
        if (o == null) return r;
        if (o.has("reputation")) r.reputation = o.get("reputation").getAsInt();
        if (o.has("civisme")) r.civisme = o.get("civisme").getAsInt();
        if (o.has("cosmeticType")) r.cosmeticType = o.get("cosmeticType").getAsString();
        if (o.has("cosmeticId")) r.cosmeticId = o.get("cosmeticId").getAsString();
        if (o.has("badge")) r.badge = o.get("badge").getAsString();
        return r;
    }
}
