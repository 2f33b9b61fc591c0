/*
 * Keeps two server-side lists, active monuments with an expiry time and a newest-first honor list,
 * and mirrors both into ranks/monuments.json under the world directory. init must run first: it
 * sets the file path and reloads both lists, and until then save does nothing. Each add call trims
 * its list, rewrites the whole file and pushes a fresh snapshot packet to every online player.
 * Expired monuments are dropped lazily, whenever the lists are loaded, a monument is added or a
 * packet is built.
 */
package com.solvinix.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvinix.Ranks;
import com.solvinix.network.MonumentsSyncPacket;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Haut-lieux actifs (survie 30 min) + panthéon. Snapshot serveur diffusé à tous
 * les joueurs et persisté dans monuments.json.
 */
public class MonumentRegistry {

    /**
     * Pretty printing keeps the saved file indented; one shared instance serves every save.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Durée de vie d'un haut-lieu. */
    public static final long MONUMENT_LIFETIME_MS = 30L * 60 * 1000;
    /**
     * Cap on the honor list; addHonor drops the oldest entries beyond it.
     */
    private static final int MAX_HONORS = 20;

    /**
     * Kept in insertion order, so index 0 is the oldest monument and is the first evicted once
     * addMonument passes 30 entries.
     */
    private final List<MonumentsSyncPacket.MonumentView> monuments = new ArrayList<>();
    /**
     * Newest first, because addHonor inserts at index 0.
     */
    private final List<MonumentsSyncPacket.HonorView> honors = new ArrayList<>();

    /**
     * Null until init runs; save returns early while it is null.
     */
    private Path file;

    /**
     * Both lists are cleared before reading, so a second init for another world carries nothing
     * over. A missing file leaves both lists empty; a read or parse error is logged, not thrown.
     */
    public void init(Path worldDir) {
        file = worldDir.resolve("ranks").resolve("monuments.json");
        monuments.clear();
        honors.clear();
        if (!Files.exists(file)) return;
        try {
            JsonObject obj = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            if (obj.has("monuments")) for (var el : obj.getAsJsonArray("monuments")) {
                JsonObject m = el.getAsJsonObject();
                monuments.add(new MonumentsSyncPacket.MonumentView(
                        m.get("dim").getAsString(), m.get("x").getAsDouble(), m.get("y").getAsDouble(),
                        m.get("z").getAsDouble(), m.get("title").getAsString(), m.get("sub").getAsString(),
                        m.get("expiry").getAsLong(), m.get("color").getAsInt()));
            }
            if (obj.has("honors")) for (var el : obj.getAsJsonArray("honors")) {
                JsonObject h = el.getAsJsonObject();
                honors.add(new MonumentsSyncPacket.HonorView(
                        h.get("name").getAsString(), h.get("title").getAsString(), h.get("when").getAsLong()));
            }
            // Drops monuments that expired while the server was off; for example, one saved with
            // an expiry of 10:00 and loaded at 10:05 is removed here.
            purgeExpired();
        } catch (Exception e) {
            Ranks.LOGGER.warn("monuments.json unreadable, starting empty: {}", e.toString());
        }
    }

    /**
     * Rewrites the whole file from both lists. The parent directory is created here because init
     * does not create it. An I/O error is only logged, so memory can then hold more than the file.
     */
    public void save() {
        if (file == null) return;
        JsonObject obj = new JsonObject();
        JsonArray ms = new JsonArray();
        for (var m : monuments) {
            JsonObject o = new JsonObject();
            o.addProperty("dim", m.dim());
            o.addProperty("x", m.x()); o.addProperty("y", m.y()); o.addProperty("z", m.z());
            o.addProperty("title", m.title()); o.addProperty("sub", m.sub());
            o.addProperty("expiry", m.expiry()); o.addProperty("color", m.color());
            ms.add(o);
        }
        obj.add("monuments", ms);
        JsonArray hs = new JsonArray();
        for (var h : honors) {
            JsonObject o = new JsonObject();
            o.addProperty("name", h.name()); o.addProperty("title", h.title()); o.addProperty("when", h.when());
            hs.add(o);
        }
        obj.add("honors", hs);
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(obj));
        } catch (IOException e) {
            Ranks.LOGGER.warn("monuments.json not saved: {}", e.toString());
        }
    }

    private void purgeExpired() {
        long now = System.currentTimeMillis();
        // An expiry equal to the current time already counts as expired.
        monuments.removeIf(m -> m.expiry() <= now);
    }

    public void addMonument(MinecraftServer server, String dim, double x, double y, double z,
                            String title, String sub, int color) {
        // Purging first means the 30-entry limit counts only live monuments; with 30 live ones,
        // the add makes 31 and index 0, the oldest, is removed.
        purgeExpired();
        monuments.add(new MonumentsSyncPacket.MonumentView(dim, x, y, z, title, sub,
                System.currentTimeMillis() + MONUMENT_LIFETIME_MS, color));
        while (monuments.size() > 30) monuments.remove(0);
        save();
        syncAll(server);
    }

    /**
     * Honors never expire; they leave only when the 21st entry pushes the last, oldest one out.
     */
    public void addHonor(MinecraftServer server, String name, String title) {
        honors.add(0, new MonumentsSyncPacket.HonorView(name, title, System.currentTimeMillis()));
        while (honors.size() > MAX_HONORS) honors.remove(honors.size() - 1);
        save();
        syncAll(server);
    }

    public MonumentsSyncPacket toPacket() {
        purgeExpired();
        // The lists are copied into the packet, so later registry changes do not alter a packet
        // already built.
        return new MonumentsSyncPacket(new ArrayList<>(monuments), new ArrayList<>(honors));
    }

    public void sync(ServerPlayer p) {
        // Sends the current snapshot to a single player only.
        PacketDistributor.sendToPlayer(p, toPacket());
    }

    public void syncAll(MinecraftServer server) {
        // A null server makes this a no-op, so add calls still save even with no server to
        // broadcast through.
        if (server == null) return;
        // The packet is built once and the same instance goes to each player.
        MonumentsSyncPacket pkt = toPacket();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            PacketDistributor.sendToPlayer(p, pkt);
        }
    }
}
