/*
 * Seeds two existing player profiles as JSON under ranks/players before the host starts, then runs
 * a scripted session and checks both the printed output and carol's saved file. carol's VIP expiry
 * lies in the past and dave's lies in the future, so login must drop carol's tier and keep dave's.
 * alice has no file, so she alone counts as a first join. After carol moves and leaves, her saved
 * profile must have lost vipTier and gained a lastLogout entry that records her position.
 */
package com.solvinix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoginTest {

    @Test
    void expiredVipEndsAtLoginAndLogoutRecordsTheProfile(@TempDir Path dir) throws Exception {
        Path world = dir.resolve("world");
        Path players = Files.createDirectories(world.resolve("ranks/players"));
        // Each id is the name-based UUID of "OfflinePlayer:" plus the name, the offline-mode
        // player id, so these files are the ones loaded when carol and dave join.
        UUID carol = UUID.nameUUIDFromBytes("OfflinePlayer:carol".getBytes(StandardCharsets.UTF_8));
        UUID dave = UUID.nameUUIDFromBytes("OfflinePlayer:dave".getBytes(StandardCharsets.UTF_8));
        // carol's VIP ended a moment ago, dave's ends in an hour; both have logged in before.
        Files.writeString(players.resolve(carol + ".json"), "{\"uuid\":\"" + carol + "\",\"name\":\"carol\","
                + "\"vipTier\":\"patron\",\"vipExpiry\":" + (System.currentTimeMillis() - 1000) + ",\"loginDays\":[\"2020-01-01\"]}");
        // The expiry is now plus 3,600,000 ms, one hour, so it cannot lapse during the run.
        Files.writeString(players.resolve(dave + ".json"), "{\"uuid\":\"" + dave + "\",\"name\":\"dave\","
                + "\"vipTier\":\"patron\",\"vipExpiry\":" + (System.currentTimeMillis() + 3_600_000) + ",\"loginDays\":[\"2020-01-01\"]}");
        String out = HostRun.run(world,
                "join alice", "join carol", "join dave",
                "as alice /rank",
                "tick",
                "screen",
                "as carol /rank info",
                "as dave /rank info",
                "move carol 12 70 -5",
                "leave carol",
                "stop");

        assertTrue(out.contains("[alice] Your rank: Naufrage"), out);
        assertTrue(out.contains("◆  Naufrage  ◆"), out);
        // carol's info goes straight from the grade line to the activity lines with no VIP line,
        // while dave's still shows one.
        assertTrue(out.contains("[carol] === Rank Info: carol ===\nGrade: Naufrage (1/30)\n  Active"), out);
        assertTrue(out.contains("[dave] === Rank Info: dave ===\nGrade: Naufrage (1/30)\nVIP: "), out);
        // Only alice is new: the first-join announcement is hers alone.
        assertFalse(out.contains("carol rejoint le serveur pour la premiere fois"), out);
        // The seeded 2020-01-01 entry plus the login during the run makes two distinct days.
        assertTrue(out.contains("Distinct Login Days: 2 / 1"), out);
        String saved = Files.readString(players.resolve(carol + ".json"));
        assertFalse(saved.contains("vipTier"), saved);
        assertTrue(saved.contains("\"lastLogout\""), saved);
        // Either 12.5 or 12.0 is accepted for the x coordinate given by the move to 12 70 -5.
        assertTrue(saved.contains("12.5") || saved.contains("12.0"), saved);
    }
}
