/*
 * Runs a scripted two-player server through HostRun and checks the transcript for mentor choice,
 * title equipping, the weekly challenge and first-join welcomes. HostRun returns every line as
 * "[player] message", so each assertion is a substring search, and the transcript itself is the
 * failure message. The order of the script matters: bob's first mentor request comes before alice
 * is raised to rescape, and the two identical welcomes test the duplicate rule.
 */
package com.solvinix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SocialTest {

    @Test
    void mentorTitleWeeklyAndWelcome(@TempDir Path dir) throws Exception {
        String out = HostRun.run(dir.resolve("world"),
                "join alice op", "join bob",
                "as bob /rank mentor set alice",
                "/rank admin set alice rescape",
                "as bob /rank mentor set alice",
                "as bob /rank mentor",
                "as bob /rank mentor clear",
                "as bob /rank title set nosuch",
                "as bob /rank title set pieton",
                "as bob /rank title",
                "as bob /rank title clear",
                "as bob /rank weekly",
                "as bob /rank weekly claim",
                "as alice /rank welcome bob",
                "as alice /rank welcome bob",
                "as alice /rank welcome nobody",
                "stop");

        // The first-join announcement goes to those already online.
        assertTrue(out.contains("[alice] \n ✦ bob rejoint le serveur pour la premiere fois !"), out);
        // The first mentor attempt is made before the admin changes alice's grade, so bob is
        // refused here.
        assertTrue(out.contains("[bob] Votre mentor doit etre d'un grade superieur au votre."), out);
        // After alice becomes rescape, the same command succeeds and she is told.
        assertTrue(out.contains("[alice] [Ranks] bob vous a choisi comme mentor !"), out);
        assertTrue(out.contains("[bob] Votre mentor: alice"), out);
        assertTrue(out.contains("[bob] Mentor retire."), out);
        assertTrue(out.contains("[bob] Titre inconnu: nosuch"), out);
        assertTrue(out.contains("[bob] Titre equipe: «Pieton»"), out);
        assertTrue(out.contains("▶ «Pieton» pieton"), out);
        assertTrue(out.contains("[bob] Titre retire."), out);
        assertTrue(out.contains("[bob] === Defi de la semaine ==="), out);
        // Only the prefix is pinned, so the challenge target can change without breaking the test.
        assertTrue(out.contains("[bob] Objectif non atteint (0 / "), out);
        // The first welcome reaches bob on a line naming alice; the rest of its wording is left
        // open, so the match is line by line.
        assertTrue(out.lines().anyMatch(l -> l.startsWith("[bob] ") && l.contains(" alice : ")), out);
        // Repeating the welcome for the same newcomer is refused.
        assertTrue(out.contains("[alice] Tu as deja souhaite la bienvenue a bob !"), out);
        // nobody never joined, so the welcome is rejected.
        assertTrue(out.contains("[alice] Ce joueur n'est pas un nouvel arrivant"), out);
    }
}
