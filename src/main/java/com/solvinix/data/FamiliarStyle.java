/*
 * Holds the cosmetic settings of a player's familiar and converts them to and from JSON. toJson
 * writes only the fields that differ from their initial values. fromJson starts from those same
 * values and overwrites only the keys that are present. A style that passes isDefault therefore
 * saves as an empty object, and every setting survives a round trip.
 */
package com.solvinix.data;

import com.google.gson.JsonObject;

/**
 * Reglages cosmetiques de la creature personnelle.
 * Les valeurs par defaut ne sont pas enregistrees ; {@code on} indique que les reglages sont actives.
 */
public final class FamiliarStyle {

    /**
     * Saved under the key "on", not under the field name.
     */
    public boolean enabled = false;
    /**
     * -1 means no tint. This matches the "none" entry of the tint catalogue, so 0 is a real colour
     * (black), not an absence.
     */
    public int     tint    = -1;
    public float   scale   = 1.0F;
    /** Id d'effet d'ambiance parmi {@link Familiars#effects()}. */
    public String  effect = "none";
    public String  name   = "";
    /** Id de bloc autorise parmi {@link Familiars#blocks()}. */
    public String  block  = "";
    /** Second bloc autorise. */
    public String  block2 = "";

    /** Aucun reglage manuel. */
    public boolean isDefault() {
        return !enabled && tint == -1 && scale == 1.0F && "none".equals(effect)
                && name.isEmpty() && block.isEmpty() && block2.isEmpty();
    }

    /**
     * All fields are primitives or immutable strings, so the copy shares no mutable state with the
     * original.
     */
    public FamiliarStyle copy() {
        FamiliarStyle s = new FamiliarStyle();
        s.enabled = enabled; s.tint = tint; s.scale = scale; s.effect = effect;
        s.name = name; s.block = block; s.block2 = block2;
        return s;
    }

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        if (enabled)               o.addProperty("on", true);
        if (tint != -1)            o.addProperty("tint", tint);
        // Exact float comparison: only exactly 1.0F counts as the default. A parsed 1.0 is
        // omitted, while 1.0001 is saved.
        if (scale != 1.0F)         o.addProperty("scale", scale);
        if (!"none".equals(effect)) o.addProperty("effect", effect);
        if (!name.isEmpty())       o.addProperty("name", name);
        if (!block.isEmpty())      o.addProperty("block", block);
        if (!block2.isEmpty())     o.addProperty("block2", block2);
        return o;
    }

    /**
     * A missing key keeps its initial value. A key with the wrong JSON type makes the Gson getter
     * throw.
     */
    public static FamiliarStyle fromJson(JsonObject o) {
        FamiliarStyle s = new FamiliarStyle();
        if (o.has("on"))     s.enabled = o.get("on").getAsBoolean();
        if (o.has("tint"))   s.tint    = o.get("tint").getAsInt();
        if (o.has("scale"))  s.scale   = o.get("scale").getAsFloat();
        if (o.has("effect")) s.effect  = o.get("effect").getAsString();
        if (o.has("name"))   s.name    = o.get("name").getAsString();
        if (o.has("block"))  s.block   = o.get("block").getAsString();
        if (o.has("block2")) s.block2  = o.get("block2").getAsString();
        return s;
    }
}
