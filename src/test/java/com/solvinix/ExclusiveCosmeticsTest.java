/*
 * Checks the operator commands that grant and take back exclusive cosmetics for a player, using a
 * type:id key or "all". A HostRun script sends joins, console commands and player commands, and
 * the test compares the printed lines and bob's saved profile. An unknown key answers with the
 * list of every key. Unlocking a key bob already owns says so instead of granting it again, and
 * "all" counts only the keys that were still missing.
 */
package com.solvinix;

import static com.solvinix.WarpsTest.BOB;
import static com.solvinix.WarpsTest.profile;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Exclusive cosmetics: /rank admin fx unlock|revoke|list, by their type:id key or all. */
class ExclusiveCosmeticsTest {

    @Test
    void adminUnlocksAndRevokesExclusivesByTheirKey(@TempDir Path dir) throws Exception {
        Path world = dir.resolve("world");
        // Writes alice's profile into the world before the run, so she starts from saved data.
        profile(world, "alice", 2, 100);
        // Plain console lines run as the server, printed as "[Server]". The "as alice" line tries
        // the admin command as a player who is not an operator.
        String out = HostRun.run(world,
                "join alice", "join bob",
                "/rank admin vip set bob patron",
                "as bob /rank cosmetic trail phenix",
                "/rank admin fx unlock bob trail:phenix",
                "/rank admin fx unlock bob trail:phenix",
                "/rank admin fx unlock bob trail:nope",
                "as bob /rank cosmetic trail phenix",
                "/rank admin fx unlock bob all",
                "/rank admin fx revoke bob kill:meteore",
                "/rank admin fx list bob",
                "as bob /rank familier",
                "as alice /rank admin fx list bob",
                "stop");

        // A VIP tier opens every phase, not the exclusives.
        assertTrue(out.contains("[bob] Trainee verrouillee (phase 99 requise)."), out);
        assertTrue(out.contains("[bob] ✦ Cosmetique exclusif debloque : Trainee Phenix (ailes de feu)"), out);
        // The second identical unlock finds trail:phenix already owned.
        assertTrue(out.contains("[Server] bob possede deja Trainee Phenix (ailes de feu)."), out);
        // An unknown key is refused, and the reply lists all four valid keys in order.
        assertTrue(out.contains("[Server] Cle inconnue: trail:nope — disponibles : trail:phenix kill:meteore body:lauriers familiar:coupe"), out);
        // The same cosmetic command that failed before the unlock now sets the trail.
        assertTrue(out.contains("[bob] Trainee: Phenix"), out);
        // "all" grants the three keys bob still lacked: four keys minus trail:phenix.
        assertTrue(out.contains("[bob] ✦ Tous les cosmetiques exclusifs sont debloques (3 nouveaux)."), out);
        assertTrue(out.contains("[bob] Cosmetique retire : Finish Meteore"), out);
        // After the revoke, the list marks kill:meteore with ✖ and keeps ✔ on the other three
        // keys.
        assertTrue(out.contains("  ✔ Trainee Phenix (ailes de feu)  trail:phenix\n  ✖ Finish Meteore  kill:meteore\n"
                + "  ✔ Couronne de lauriers  body:lauriers\n  ✔ Familier Coupe du champion  familiar:coupe\n"), out);
        // The familiar unlocked by "all" shows as available in bob's /rank familier listing.
        assertTrue(out.contains("  ✔ Coupe du champion\n"), out);
        // Only an operator reaches /rank admin.
        assertFalse(out.contains("[alice] === Cosmetiques exclusifs"), out);

        String saved = Files.readString(world.resolve("ranks/players/" + BOB + ".json"));
        // The profile on disk keeps the unlocked keys and no longer holds the revoked one.
        assertTrue(saved.contains("\"trail:phenix\"") && saved.contains("\"familiar:coupe\"") && !saved.contains("kill:meteore"), saved);
        assertFalse(out.contains("Exception"), out);
    }
}
