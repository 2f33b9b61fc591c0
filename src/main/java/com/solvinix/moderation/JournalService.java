package com.solvinix.moderation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.solvinix.Ranks;
import com.solvinix.data.PlayerJournal;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * Loads the journals from disk, keeps the busy ones in memory and flushes them regularly.
 *
 * <p>One file per player under {@code ranks/journal/<uuid>.json}. A journal stays in memory
 * while the player is online and for ten minutes after its last use. Dirty journals are saved
 * on shutdown.
 */
public final class JournalService {

    private JournalService() {}

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Ten minutes. */
    private static final long UNLOAD_AFTER_MS = 10 * 60_000L;

    private static Path dir;
    private static final Map<UUID, PlayerJournal> loaded = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> lastUse = new ConcurrentHashMap<>();
    /**
     * Not synchronized; tick assumes it is called only from the server thread.
     */
    private static int tickCounter = 0;

    public static void init(Path worldDir) {
        dir = worldDir.resolve("ranks").resolve("journal");
        // Clears whatever the previous world left in memory, so journals from another save are
        // never written into this one.
        loaded.clear();
        lastUse.clear();
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            Ranks.LOGGER.error("Failed to create journal directory", e);
        }
    }

    public static void shutdown() {
        saveDirty();
        loaded.clear();
        lastUse.clear();
        // With dir null, save and load do nothing until the next init, so late calls after
        // shutdown neither write nor read files.
        dir = null;
    }

    /**
     * Called once per server tick. Flushes dirty journals every 1200 ticks and releases the ones
     * of offline players unused for the quiet period.
     */
    public static void tick(Iterable<ServerPlayer> online) {
        // 20 ticks per second times 60 gives 1200 ticks, one flush per minute at full tick rate.
        if (++tickCounter < 20 * 60) return;
        tickCounter = 0;

        saveDirty();

        long now = System.currentTimeMillis();
        java.util.Set<UUID> onlineIds = new java.util.HashSet<>();
        for (ServerPlayer p : online) onlineIds.add(p.getUUID());

        // Iterates over a copy so that entries can be removed from lastUse inside the loop.
        for (Map.Entry<UUID, Long> e : new ArrayList<>(lastUse.entrySet())) {
            if (onlineIds.contains(e.getKey())) continue;
            // Online players are kept whatever their last use; offline ones are released only
            // after more than ten minutes of inactivity.
            if (now - e.getValue() <= UNLOAD_AFTER_MS) continue;
            PlayerJournal j = loaded.remove(e.getKey());
            lastUse.remove(e.getKey());
            // A dirty journal is saved before it leaves memory, so no change is lost.
            if (j != null && j.isDirty()) save(j);
        }
    }

    /** Writes every journal changed since the last flush. */
    public static void saveDirty() {
        for (PlayerJournal j : loaded.values()) {
            if (j.isDirty()) save(j);
        }
    }

    private static void save(PlayerJournal j) {
        if (dir == null) return;
        try {
            Files.writeString(dir.resolve(j.getUuid() + ".json"), GSON.toJson(j.toJson()));
            // Marked clean only after a successful write; on failure it stays dirty and is retried
            // at the next flush.
            j.markClean();
        } catch (IOException e) {
            Ranks.LOGGER.error("Failed to save journal of {}", j.getUuid(), e);
        }
    }

    /** The journal of this player, loaded if needed. Never null. */
    public static PlayerJournal get(UUID uuid, String name) {
        // Every access counts as use and postpones the unload.
        lastUse.put(uuid, System.currentTimeMillis());
        try {
            return loaded.computeIfAbsent(uuid, id -> {
                PlayerJournal fromDisk = load(id);
                if (fromDisk != null) {
                    // The name on disk is refreshed with the current name, so a renamed player
                    // shows up under their new name.
                    fromDisk.setName(name);
                    return fromDisk;
                }
                return new PlayerJournal(id, name);
            });
        } catch (UncheckedIOException e) {
            // Not kept in memory, so it is never saved over the unreadable file; the next call
            // tries to read it again.
            return new PlayerJournal(uuid, name);
        }
    }

    /** True if a journal exists, loaded in memory or on disk. */
    public static boolean exists(UUID uuid) {
        // The disk check is skipped when dir is null, so before init or after shutdown only
        // journals in memory count.
        return loaded.containsKey(uuid) || (dir != null && Files.exists(dir.resolve(uuid + ".json")));
    }

    private static PlayerJournal load(UUID uuid) {
        if (dir == null) return null;
        Path f = dir.resolve(uuid + ".json");
        if (!Files.exists(f)) return null;
        try {
            return PlayerJournal.fromJson(JsonParser.parseString(Files.readString(f)).getAsJsonObject());
        } catch (IOException e) {
            Ranks.LOGGER.error("Failed to read journal of {}", uuid, e);
            // A read error is not corruption: the file is kept and nothing is cached for it.
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            Ranks.LOGGER.error("Failed to load journal of {}", uuid, e);
            // A corrupt file yields null, so get starts a new empty journal for that player.
            return null;
        }
    }

    /** Called when a player disconnects: flush now, keep the journal a little longer. */
    public static void onPlayerLeft(UUID uuid) {
        PlayerJournal j = loaded.get(uuid);
        if (j != null && j.isDirty()) save(j);
        lastUse.put(uuid, System.currentTimeMillis());
    }

    // ------------------------------------------------------------------- Logging entry points.

    private static com.solvinix.config.RanksConfig cfg() {
        return Ranks.getConfig();
    }

    /** Logs a chat message, if chat logging is enabled. */
    public static void logChat(UUID uuid, String name, String message) {
        com.solvinix.config.RanksConfig c = cfg();
        if (c == null || c.getJournalChatSize() <= 0) return;
        get(uuid, name).add(PlayerJournal.Kind.CHAT,
                new PlayerJournal.Entry(System.currentTimeMillis(), message, "", false),
                c.getJournalChatSize());
    }

    /**
     * Logs a private message on both sides. The sender's entry is marked as outgoing.
     */
    public static void logPrivate(UUID fromUuid, String fromName, UUID toUuid, String toName, String message) {
        com.solvinix.config.RanksConfig c = cfg();
        if (c == null || !c.isJournalPrivateMessages() || c.getJournalPmSize() <= 0) return;
        long now = System.currentTimeMillis();
        get(fromUuid, fromName).add(PlayerJournal.Kind.PRIVATE,
                new PlayerJournal.Entry(now, message, toName, true), c.getJournalPmSize());
        // A message sent to oneself is logged once, as outgoing.
        if (toUuid != null && !toUuid.equals(fromUuid)) {
            get(toUuid, toName).add(PlayerJournal.Kind.PRIVATE,
                    new PlayerJournal.Entry(now, message, fromName, false), c.getJournalPmSize());
        }
    }

    /**
     * Logs a command. Commands listed as hidden in the config have their arguments replaced by
     * {@code ****}, as do private-message commands when private message logging is off.
     */
    public static void logCommand(UUID uuid, String name, String rawCommand) {
        com.solvinix.config.RanksConfig c = cfg();
        if (c == null || c.getJournalCommandSize() <= 0) return;

        String cmd = rawCommand.startsWith("/") ? rawCommand.substring(1) : rawCommand;
        String root = rootOf(cmd);

        // A hidden command keeps only its root, so "/login secret" is logged as "login ****".
        if (isHidden(c, root)) {
            cmd = root + " ****";
        } else if (!c.isJournalPrivateMessages() && isPrivateMessageCommand(root)) {
            cmd = root + " ****";
        }

        get(uuid, name).add(PlayerJournal.Kind.COMMAND,
                new PlayerJournal.Entry(System.currentTimeMillis(), cmd, "", false),
                c.getJournalCommandSize());
    }

    /** Records a staff note. */
    public static void addNote(UUID uuid, String name, String staffName, String text) {
        get(uuid, name).add(PlayerJournal.Kind.NOTE,
                new PlayerJournal.Entry(System.currentTimeMillis(), text, staffName, false), 0);
    }

    /** Deletes the note logged at the given time. */
    public static boolean removeNote(UUID uuid, String name, long at) {
        return get(uuid, name).removeNote(at);
    }

    /** The command name without the slash and the namespace: {@code minecraft:msg} is {@code msg}. */
    public static String rootOf(String cmd) {
        String s = cmd.trim();
        int sp = s.indexOf(' ');
        String root = sp < 0 ? s : s.substring(0, sp);
        root = root.toLowerCase(java.util.Locale.ROOT);
        int colon = root.indexOf(':');
        // Only the part after the first colon is kept, so "minecraft:msg" gives "msg".
        return colon >= 0 ? root.substring(colon + 1) : root;
    }

    public static boolean isPrivateMessageCommand(String root) {
        return root.equals("msg") || root.equals("tell") || root.equals("w")
                || root.equals("whisper") || root.equals("m") || root.equals("pm")
                || root.equals("t");
    }

    private static boolean isHidden(com.solvinix.config.RanksConfig c, String root) {
        java.util.List<String> hidden = c.getJournalHiddenCommands();
        if (hidden == null) return false;
        for (String h : hidden) {
            // The comparison ignores case, and null entries in the configured list are skipped.
            if (h != null && h.equalsIgnoreCase(root)) return true;
        }
        return false;
    }
}
