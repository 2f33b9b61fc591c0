package com.solvinix;

import com.solvinix.data.CommunityGoal;
import com.solvinix.data.GameEvent;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Runs the start for the events tests: worlds with chosen happening kinds, and time that can be made to pass. */
final class EventsRun {
    private EventsRun() {}

    /**
     * Every known kind, so that each one gets an explicit true or false key in the config.
     */
    private static final String[] KINDS = {"Cache", "Rally", "Global", "Race", "Hunt", "Siege", "Purge", "Convoy", "Bloodmoon"};

    /** The keys that open the HUD on its calendar page (the seventh). */
    static final String[] CALENDAR = {"key key.ranks.open", "tick", "key key.ranks.open", "tick",
            "key key.ranks.open", "tick", "key key.ranks.open", "tick", "key key.ranks.open", "tick",
            "key key.ranks.open", "tick", "key key.ranks.open", "tick 3"};

    /** A world whose config enables only the given happening kinds, with short intervals and durations. */
    static Path world(Path dir, String webhook, int intervalMinutes, String... kinds) throws Exception {
        Path world = dir.resolve("world");
        StringBuilder json = new StringBuilder("{");
        // A kind's key is true only if it was passed in kinds; the trailing ", " is fine because
        // more keys always follow.
        for (String k : KINDS) json.append("\"happeningKind").append(k).append("\": ").append(List.of(kinds).contains(k)).append(", ");
        // A queue of one happening and 5-minute happenings keep the cycles short.
        json.append("\"happeningDurationMinutes\": 5, \"happeningQueueSize\": 1, \"happeningIntervalMinutes\": ")
                .append(intervalMinutes).append(", \"discordWebhookUrl\": \"").append(webhook).append("\"}");
        Files.createDirectories(world.resolve("ranks"));
        Files.writeString(world.resolve("ranks/config.json"), json.toString());
        return world;
    }

    /**
     * Runs the start on the lines, like HostRun. A line "#later M" (a comment to the start) first moves
     * every event's and goal's times M minutes back, as if M minutes had gone by.
     */
    static String run(Path world, String... lines) throws Exception {
        List<Object> steps = new ArrayList<>();
        for (String line : lines) {
            // The Runnable goes in ahead of the line itself, so the times move before HostRun
            // receives the "#later" line.
            if (line.startsWith("#later ")) steps.add((Runnable) () -> {
                // Fractions are allowed: "#later 3.5" moves 210000 ms.
                long ms = (long) (Double.parseDouble(line.substring(7)) * 60_000L);
                // Start and end move by the same amount, so every duration stays as it was.
                for (GameEvent e : Ranks.getEvents().all()) { e.startAt -= ms; e.endAt -= ms; }
                for (CommunityGoal g : Ranks.getEvents().goals()) { g.startAt -= ms; g.endAt -= ms; }
            });
            steps.add(line);
        }
        return HostRun.run(world, steps.toArray());
    }

    static String[] lines(Object... parts) {
        List<String> out = new ArrayList<>();
        for (Object p : parts) {
            // String arrays such as CALENDAR are flattened in place; any other part must be a
            // String, or the cast throws.
            if (p instanceof String[] a) out.addAll(List.of(a));
            else out.add((String) p);
        }
        return out.toArray(new String[0]);
    }

    static String profile(Path world, String name) throws Exception {
        // The name-based UUID of "OfflinePlayer:" + name, the same id the profile file is named
        // after.
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return Files.readString(world.resolve("ranks/players/" + id + ".json"));
    }

    static int count(String text, String part) {
        // The limit of -1 keeps trailing empty strings, so a match at the very end counts too:
        // "a•b•" splits into 3 parts, giving 2. quote makes the part match literally.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

}
