/*
 * Holds one staff sanction and its pardon state, and converts it to and from a Gson JsonObject.
 * The constructor turns a null staff name or reason into an empty string, and toJson relies on
 * that when it leaves empty text fields out. fromJson gives each missing key a default (0, "warn"
 * or an empty string), so records that toJson wrote without their zero or empty values still load.
 * expiresAt turns durationMs into an absolute time, and isEnforcedAt checks that time against a
 * clock the caller passes in.
 */
package com.solvinix.data;

import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * Sanction prononcée par un membre du staff ; peut être classée via
 * {@link #pardoned}.
 */
public class Sanction {
    public final long id;
    public final Type type;
    public final UUID staff;
    public final String staffName;
    public final String reason;
    public final long issuedAt;

    /** Durée en ms. 0 = sans objet (warn/kick), valeur négative = permanent. */
    public final long durationMs;
    public final int civismeCost;

    /**
     * Only the pardon fields can change after construction, and fromJson sets them once the object
     * is built.
     */
    public boolean pardoned = false;
    public UUID pardonedBy;
    public long pardonedAt;

    public Sanction(long id, Type type, UUID staff, String staffName, String reason,
                    long issuedAt, long durationMs, int civismeCost) {
        this.id = id;
        this.type = type;
        this.staff = staff;
        this.staffName = staffName == null ? "" : staffName;
        this.reason = reason == null ? "" : reason;
        this.issuedAt = issuedAt;
        this.durationMs = durationMs;
        this.civismeCost = civismeCost;
    }

    /** Date d'expiration en epoch-ms ; {@link Long#MAX_VALUE} = permanent, 0 = sans objet. */
    public long expiresAt() {
        // A negative duration returns the MAX_VALUE sentinel for a permanent sanction. Zero
        // returns 0 for a sanction with no expiry. Otherwise the result is an absolute time, for
        // example issuedAt 1000 and durationMs 500 give 1500.
        if (durationMs < 0) return Long.MAX_VALUE;
        if (durationMs == 0) return 0L;
        return issuedAt + durationMs;
    }

    /** Sanction encore effective à l'instant donné (non classée, non expirée). */
    public boolean isEnforcedAt(long now) {
        // The pardon and type checks come before expiresAt, so a pardoned permanent ban, a WARN or
        // a KICK is never enforced, whatever its durationMs.
        if (pardoned || !type.durationBased) return false;
        long exp = expiresAt();
        // The comparison is strict, so with exp 1500 the sanction is enforced at now 1499 and has
        // lapsed at 1500. A MUTE with durationMs 0 gets exp 0, so it is never enforced.
        return exp == Long.MAX_VALUE || now < exp;
    }

    /**
     * The id is the key written to JSON, the label is for display, and durationBased decides
     * whether isEnforcedAt can ever return true.
     */
    public enum Type {
        WARN("warn", "Avertissement", false),
        MUTE("mute", "Mute", true),
        KICK("kick", "Kick", false),
        TEMPBAN("tempban", "Ban temporaire", true),
        BAN("ban", "Bannissement", true);

        public final String id;
        public final String label;
        public final boolean durationBased;

        Type(String id, String label, boolean durationBased) {
            this.id = id;
            this.label = label;
            this.durationBased = durationBased;
        }

        public static Type fromId(String id) {
            // The match ignores case. An unknown id, or null, falls back to WARN.
            for (Type t : values()) if (t.id.equalsIgnoreCase(id)) return t;
            return WARN;
        }
    }

    /**
     * Null, empty and zero fields are left out, and the pardon fields are written only while
     * pardoned is true.
     */
    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("type", type.id);
        if (staff != null) o.addProperty("staff", staff.toString());
        if (!staffName.isEmpty()) o.addProperty("staffName", staffName);
        if (!reason.isEmpty()) o.addProperty("reason", reason);
        o.addProperty("issuedAt", issuedAt);
        if (durationMs != 0) o.addProperty("durationMs", durationMs);
        if (civismeCost != 0) o.addProperty("civismeCost", civismeCost);
        if (pardoned) {
            o.addProperty("pardoned", true);
            if (pardonedBy != null) o.addProperty("pardonedBy", pardonedBy.toString());
            if (pardonedAt > 0) o.addProperty("pardonedAt", pardonedAt);
        }
        return o;
    }

    public static Sanction fromJson(JsonObject o) {
        long id = o.has("id") ? o.get("id").getAsLong() : 0L;
        Type type = Type.fromId(o.has("type") ? o.get("type").getAsString() : "warn");
        UUID staff = null;
        if (o.has("staff")) {
            // A staff value that is not a valid UUID is ignored, and staff stays null.
            try { staff = UUID.fromString(o.get("staff").getAsString()); }
            catch (IllegalArgumentException ignored) {}
        }
        String staffName = o.has("staffName") ? o.get("staffName").getAsString() : "";
        String reason = o.has("reason") ? o.get("reason").getAsString() : "";
        long issuedAt = o.has("issuedAt") ? o.get("issuedAt").getAsLong() : 0L;
        long durationMs = o.has("durationMs") ? o.get("durationMs").getAsLong() : 0L;
        int civismeCost = o.has("civismeCost") ? o.get("civismeCost").getAsInt() : 0;

        Sanction s = new Sanction(id, type, staff, staffName, reason, issuedAt, durationMs, civismeCost);
        // The constructor does not take the pardon fields, so they are set here afterwards, each
        // only if its key is present.
        if (o.has("pardoned")) s.pardoned = o.get("pardoned").getAsBoolean();
        if (o.has("pardonedBy")) {
            try { s.pardonedBy = UUID.fromString(o.get("pardonedBy").getAsString()); }
            catch (IllegalArgumentException ignored) {}
        }
        if (o.has("pardonedAt")) s.pardonedAt = o.get("pardonedAt").getAsLong();
        return s;
    }
}
