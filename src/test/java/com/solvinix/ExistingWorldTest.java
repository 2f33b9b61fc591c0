package com.solvinix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A world that already has its grades and a saved profile starts from them, not from the defaults. */
class ExistingWorldTest {

    @Test
    void loadsTheWorldsGradesAndTheSavedProfileOnLogin(@TempDir Path dir) throws Exception {
        Path ranks = dir.resolve("world/ranks");
        Files.createDirectories(ranks.resolve("players"));
        // Two grades: gradeIndex 1 is Capitaine, shown as 2 of 2 because the index counts from 0.
        Files.writeString(ranks.resolve("grades.json"), """
                [{"id": "mousse", "displayName": "Mousse", "phase": 1},
                 {"id": "capitaine", "displayName": "Capitaine", "phase": 2, "color": "0x55FF55"}]""");
        UUID bob = UUID.nameUUIDFromBytes("OfflinePlayer:bob".getBytes(StandardCharsets.UTF_8));
        Files.writeString(ranks.resolve("players/" + bob + ".json"),
                "{\"uuid\": \"" + bob + "\", \"name\": \"bob\", \"gradeIndex\": 1}");
        // carl's profile is cut short: he starts afresh, and the unreadable file is kept aside.
        UUID carl = UUID.nameUUIDFromBytes("OfflinePlayer:carl".getBytes(StandardCharsets.UTF_8));
        // The closing brace is missing, so the file cannot be read as JSON.
        Files.writeString(ranks.resolve("players/" + carl + ".json"), "{\"uuid\": \"" + carl + "\", \"gradeIndex\": 1");

        String out = HostRun.run(dir.resolve("world"), "join bob", "as bob /rank info", "join carl", "stop");

        assertTrue(out.contains("Grade: Capitaine (2/2)"), out);
        try (var aside = Files.list(ranks.resolve("players"))) {
            // The unreadable file is kept under its name with a ".corrupt-" suffix, not deleted.
            assertTrue(aside.anyMatch(f -> f.getFileName().toString().startsWith(carl + ".json.corrupt-")), out);
        }
    }
}
