// Stand-in for net.minecraft.server.players.UserBanList, the part the mod calls (see README: stubs/).
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

/**
 * The banned players, by UUID (one entry each; a new ban replaces the old one). The list is kept in
 * its file (a JSON list: uuid, name, created, source, expires or "forever", reason), read when the
 * server starts and written on each change.
 */
public class UserBanList {
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss Z";
    private final Path file;
    private final Map<UUID, UserBanListEntry> entries = new LinkedHashMap<>();

    /** host: the ban list kept in that file, with the bans it already holds. */
    public UserBanList(Path file) {
        this.file = file;
        try {
            if (!Files.exists(file)) return;
            SimpleDateFormat dates = new SimpleDateFormat(DATE_FORMAT);
            for (JsonElement e : JsonParser.parseString(Files.readString(file)).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                String expires = o.get("expires").getAsString();
                UserBanListEntry entry = new UserBanListEntry(
                        new GameProfile(UUID.fromString(o.get("uuid").getAsString()), o.get("name").getAsString()),
                        dates.parse(o.get("created").getAsString()), o.get("source").getAsString(),
                        expires.equals("forever") ? null : dates.parse(expires), o.get("reason").getAsString());
                entries.put(entry.getUser().getId(), entry);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ParseException e) {
            // A bad date stops loading here; Minecraft uses the current time for created and no
            // expiry instead.
            throw new IllegalStateException(file + ": " + e.getMessage(), e);
        }
    }

    public void add(UserBanListEntry entry) {
        entries.put(entry.getUser().getId(), entry);
        save();
    }

    public void remove(GameProfile profile) {
        if (entries.remove(profile.getId()) != null) save();
    }

    /**
     * Expired bans are returned too; Minecraft drops expired entries before looking one up.
     */
    public UserBanListEntry get(GameProfile profile) { return entries.get(profile.getId()); }

    /** True when the player has a ban that has not expired. */
    public boolean isBanned(GameProfile profile) {
        UserBanListEntry e = entries.get(profile.getId());
        return e != null && !e.hasExpired();
    }

    private void save() {
        SimpleDateFormat dates = new SimpleDateFormat(DATE_FORMAT);
        JsonArray all = new JsonArray();
        for (UserBanListEntry e : entries.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("uuid", e.getUser().getId().toString());
            o.addProperty("name", e.getUser().getName());
            o.addProperty("created", dates.format(e.getCreated()));
            o.addProperty("source", e.getSource());
            o.addProperty("expires", e.getExpires() == null ? "forever" : dates.format(e.getExpires()));
            o.addProperty("reason", e.getReason());
            all.add(o);
        }
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(all));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
