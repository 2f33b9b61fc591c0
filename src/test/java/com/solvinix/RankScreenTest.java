/*
 * Writes a config holding only the Discord webhook URL of a local listener. alice, an Echoue and
 * the local client, opens her rank screen with the R key, scrolls, and clicks Appeler twice before
 * the next tick. The checks cover the screen's grade and target, the chat call sent to bob with
 * alice's coordinates, and the second call being refused by the 300-second cooldown. They also
 * check that the resynced screen shows a countdown and that the webhook received exactly one post.
 */
package com.solvinix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;


import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The R key opens the rank screen; its "Appeler" button calls for help in chat and on Discord. */
class RankScreenTest {

    @Test
    void rKeyOpensTheRankScreenAndAppelerBroadcastsAndPostsToDiscord(@TempDir Path dir) throws Exception {
        try (DiscordListener hook = new DiscordListener()) {
            // The listener fills this list as posts arrive, so it is read only after the run.
            List<String> posts = hook.bodies;
            Path world = dir.resolve("world");
            Files.createDirectories(world.resolve("ranks"));
            Files.writeString(world.resolve("ranks/config.json"),
                    "{\"discordWebhookUrl\": \"" + hook.url() + "\"}");

            String out = HostRun.run(world,
                    "join alice", "join bob",
                    "/rank admin set alice echoue", "/rank admin set bob batisseur",
                    "key key.ranks.open", "tick", "screen",
                    "scroll 20", "click Appeler", "click Appeler", "tick", "screen",
                    "stop");

            assertTrue(out.contains("◆  Echoue  ◆"), out);
            // Echoue is the second of the 30 default grades.
            assertTrue(out.contains("Grade 2 / 30"), out);
            assertTrue(out.contains("OBJECTIF : Rescape"), out);
            assertTrue(out.contains("⚒ OBJECTIFS — Rescape"), out);
            assertTrue(out.contains("[bob] [Ranks] ✋ alice demande de l'aide pour valider «Site d'atterrissage» en 0 64 0"), out);
            // The second call, on another objective, falls within the cooldown.
            assertTrue(out.contains("[alice] [Ranks] Patientez 300s avant un nouvel appel a verification."), out);
            // The resynced screen shows the submitted objective's cooldown instead of its button.
            assertTrue(Pattern.compile("(?m)^⏳ \\d+s$").matcher(out).find(), out);
            // The webhook post arrives asynchronously, so this polls up to 50 times at 100 ms,
            // about 5 seconds, and stops as soon as one body arrives.
            for (int i = 0; i < 50 && posts.isEmpty(); i++) Thread.sleep(100);
            // A single post, with alice's coordinates, shows that the call refused by the cooldown
            // never reached the webhook.
            assertTrue(posts.size() == 1 && posts.get(0).contains("alice demande de l") && posts.get(0).contains("en 0 64 0"),
                    posts.toString());
        }
    }
}
