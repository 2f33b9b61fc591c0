package com.solvinix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;


import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Sanctions through the commands and the inspect sheet, and the rules beneath them (one run, several checks). */
class ModerationTest {

    @TempDir
    static Path dir;
    static String out;
    static List<String> posts;

    @BeforeAll
    static void run() throws Exception {
        // Collects the bodies the webhook posts. Its URL goes into the config below.
        DiscordListener hook = new DiscordListener();
        posts = hook.bodies;
        Path world = dir.resolve("world");
        Files.createDirectories(world.resolve("ranks"));
        // The invite link is what /discord echoes to dana.
        Files.writeString(world.resolve("ranks/config.json"), "{\"discordWebhookUrl\": \"" + hook.url() + "\", "
                + "\"discordInviteUrl\": \"https://discord.gg/exemple\"}");
        // A cut-short audit log: the next save rewrites it, so the start keeps a copy aside.
        Files.writeString(world.resolve("ranks/staff_audit.json"), "{\"entries\": [{\"at\": 1, \"action\": \"warn\"},");
        try {
            out = HostRun.run(world,
                    "join mod", "join alice", "join bob", "join carl", "join dana",
                    "/rank admin staff set mod moderateur",
                    "/rank admin staff set bob moderateur",
                    "/rank admin staff set carl admin",
                    "/rank admin staff set dana helper",
                    // protection: oneself, an equal, a higher rank; a lower staff is fair game
                    "as mod /warn mod test", "as mod /warn bob test", "as mod /warn carl test",
                    "as mod /warn dana retard",
                    // durations
                    "as mod /mute alice 10x", "as mod /mute alice 0m", "as mod /mute alice 2H flood",
                    "as mod /mute alice 90 flood", "as mod /mute alice perm flood",
                    // escalation: alice now has 3 prior sanctions in the window
                    "as mod /warn alice spam",
                    "as mod /history alice",
                    "as mod /pardon alice 2", "as mod /pardon alice 2", "as mod /pardon alice deux",
                    "as mod /pardon alice all",
                    "as mod /history alice",
                    "as mod /kick alice dehors", "join alice",
                    "as mod /tempban nobody 1h", "as mod /tempban alice 1d triche",
                    "join alice",
                    "/pardon alice", "join alice",
                    "leave bob", "as carl /ban bob grief", "join bob",
                    "as carl /civisme bob", "as carl /civisme bob set 150", "as carl /civisme bob set 60",
                    "as carl /civisme bob",
                    // the sheet's sanction bar (InspectActionPacket); mod is the local client
                    "as mod /rank inspect alice", "tick", "click Sanctions", "tick",
                    "type langage", "click Warn", "tick",
                    "as carl /staff audit", "as dana /discord",
                    "stop");
        } finally {
            // Closed even if the run throws.
            hook.close();
        }
    }

    @Test
    void sanctionsAreAppliedRecordedAndEnforced() {
        // dana, a helper, ranks below mod, so her warn goes through and costs 15 civisme.
        assertTrue(out.contains("[dana] [Moderation] Vous avez recu un avertissement — retard (civisme -15)"), out);
        assertTrue(out.contains("[alice] Disconnected: Vous avez ete expulse"), out);
        // The 1d tempban is shown as 1 j.
        assertTrue(out.contains("[alice] Disconnected: Vous avez ete banni pour 1 j"), out);
        // The tempbanned player is refused at login, then let in once pardoned.
        assertTrue(out.contains("[alice] Disconnected: You are banned from this server. Reason: triche"), out);
        assertTrue(out.contains("[debanni]"), out);
        // Offline target: the ban is written and refuses the login.
        assertTrue(out.contains("[carl] [Moderation] bob — Bannissement definitivement"), out);
        assertTrue(out.contains("[bob] Disconnected: You are banned from this server. Reason: grief"), out);
        assertTrue(out.contains("[mod] Joueur inconnu : nobody (jamais connecte ?)"), out);
        assertTrue(out.contains("[carl] Civisme de bob regle a 60/100"), out);
        assertTrue(out.contains("[carl] bob — Civisme 60/100 (Surveille)"), out);
        // 150 is above the argument's maximum of 100 and is refused before any change. The 60
        // after it applies.
        assertTrue(out.contains("[carl] Integer must not be more than 100, found 150"), out);
        // From the sheet: the typed reason goes with the warn.
        assertTrue(out.contains("[alice] [Moderation] Vous avez recu un avertissement — langage"), out);
        assertTrue(out.contains("mod warn alice — langage"), out);
        assertTrue(out.contains("[panel]"), out);
        // The webhook carried dana's warn with its reason.
        assertTrue(posts.stream().anyMatch(p -> p.contains("[MOD] Avertissement") && p.contains("dana par mod — retard")),
                posts.toString());
        assertTrue(out.contains("[dana]   Rejoins la communaute : https://discord.gg/exemple"), out);
        // No stack trace appears anywhere in the run's output.
        assertFalse(out.contains("Exception"), out);
    }

    @Test
    void anUnreadableAuditLogIsKeptAside() throws Exception {
        try (var files = Files.list(dir.resolve("world/ranks"))) {
            // A copy named with a corrupt- suffix stays beside the new log.
            assertTrue(files.anyMatch(f -> f.getFileName().toString().startsWith("staff_audit.json.corrupt-")));
        }
    }

    @Test
    void durationsParseUnitsAndRejectBadOnes() {
        // split with -1 keeps trailing parts, so parts minus one is the number of matches: 10x and
        // 0m.
        assertEquals(2, out.split("Duree invalide. Exemples : 30m, 2h, 7d, perm.", -1).length - 1, out);
        // 2H is read as 2h, so the unit letter ignores case.
        assertTrue(out.contains("[alice] [Moderation] Vous etes mute pour 2h — flood"), out);
        // A bare number is minutes: 90 minutes reads as 1h.
        assertTrue(out.contains("[alice] [Moderation] Vous etes mute pour 1h — flood"), out);
        assertTrue(out.contains("[alice] [Moderation] Vous etes mute definitivement — flood"), out);
    }

    @Test
    void civismeCostGrowsWithRecentSanctions() {
        // mute 25 x1.5 (1 prior) = 38; 25 x2.0 = 50 but only what is left is lost; warn 15 x2.5 = 38.
        assertTrue(out.contains("alice — Mute pour 2h (civisme -25 -> 75/100)"), out);
        assertTrue(out.contains("alice — Mute pour 1h (civisme -38 -> 37/100)"), out);
        assertTrue(out.contains("alice — Mute definitivement (civisme -37 -> 0/100)"), out);
    }

    @Test
    void staffOfEqualOrHigherRankAndOneselfAreProtected() {
        // There are three refusals: mod himself, bob at his rank and carl above it.
        assertEquals(3, out.split("\\[mod\\] Cible protegee", -1).length - 1, out);
        assertFalse(out.contains("[bob] [Moderation] Vous avez recu un avertissement — test"), out);
        assertFalse(out.contains("[carl] [Moderation] Vous avez recu un avertissement — test"), out);
    }

    @Test
    void pardonLiftsOneSanctionByIdOrEveryActiveOne() {
        // Id 2 is the second mute, so its 38 comes back: 0 -> 38.
        assertTrue(out.contains("[mod] [Moderation] 1 sanction(s) levee(s) pour alice (civisme +38 -> 38/100)"), out);
        // The same id a second time finds nothing to lift.
        assertTrue(out.contains("[mod] Aucune sanction a lever pour ce joueur (id 2)."), out);
        // A mistyped id is refused and lifts nothing; "all" below still finds both mutes.
        assertTrue(out.contains("[mod] Id de sanction invalide : deux"), out);
        // "all" lifts the two mutes still running, not the warn.
        assertTrue(out.contains("[mod] [Moderation] 2 sanction(s) levee(s) pour alice"), out);
        // The warn stays active, and the permanent mute shows as lifted.
        assertTrue(out.contains("#4 Avertissement [-]"), out);
        assertTrue(out.contains("#3 Mute definitivement [leve]"), out);
    }
}
