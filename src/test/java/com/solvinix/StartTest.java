/*
 * Checks /rank info before and after admin grade changes, and that the first run writes the config
 * files and the player's profile under world/ranks. An unknown grade must leave the grade
 * untouched, so info is asked three times around the two admin commands.
 */
package com.solvinix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {

    @Test
    void rankInfoThenAdminSetForAJoinedPlayer(@TempDir Path dir) throws Exception {
        Path world = dir.resolve("world");
        // The world path is kept so the files written during the run can be read after it.
        String out = HostRun.run(world,
                "join alice",
                "as alice /rank info",
                "/rank admin set alice nosuchgrade",
                "as alice /rank info",
                "/rank admin set alice rescape",
                "as alice /rank info",
                "stop");

        assertTrue(out.contains("[alice] === Rank Info: alice ==="), out);
        // The unknown grade changes nothing: both infos before the real change show the first grade.
        assertEquals(2, out.split("Grade: Naufrage \\(1/", -1).length - 1, out);
        assertTrue(out.contains("[Server] Unknown grade: nosuchgrade"), out);
        assertTrue(out.contains("Grade: Rescape (3/"), out);
        // These four config files must exist after one run that was started with no ranks folder.
        for (String f : new String[]{"config.json", "grades.json", "objectives.json", "rewards.json"}) {
            assertTrue(Files.exists(world.resolve("ranks").resolve(f)), f);
        }
        // The same name-based UUID the server gives an offline player, built from "OfflinePlayer:"
        // plus the name.
        UUID alice = UUID.nameUUIDFromBytes("OfflinePlayer:alice".getBytes(StandardCharsets.UTF_8));
        String saved = Files.readString(world.resolve("ranks/players/" + alice + ".json"));
        // The index is zero-based, so the third grade, shown as "Rescape (3/", is saved as 2.
        assertTrue(saved.contains("\"gradeIndex\": 2"), saved);
        assertFalse(out.contains("Exception"), out);
    }
}
