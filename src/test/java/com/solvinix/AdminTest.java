/*
 * Runs one scripted server session covering the `/rank admin` subcommands, including failure cases
 * with unknown ids and a non-op issuing an admin command. It checks each reply in the captured
 * output and that the webhook test reaches a local listener.
 */
package com.solvinix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The config file must exist before `HostRun` starts so the webhook URL is read at startup.
 */
class AdminTest {

    @Test
    void adminCommandsChangeTheProfileAndPostToDiscord(@TempDir Path dir) throws Exception {
        Path world = dir.resolve("world");
        // `DiscordListener` is closed by the try block once the assertions end.
        try (DiscordListener discord = new DiscordListener()) {
            Path ranks = Files.createDirectories(world.resolve("ranks"));
            // Points the webhook at the local listener so the "discord test" post can be captured.
            Files.writeString(ranks.resolve("config.json"), "{\"discordWebhookUrl\":\"" + discord.url() + "\"}");
            // Commands without "as" run from the server console, hence the "[Server]" prefix in
            // the replies checked below.
            String out = HostRun.run(world,
                    "join alice op", "join bob",
                    "/rank admin set bob echoue",
                    "/rank admin validate bob p1_spot_surface",
                    "/rank admin validate bob nosuch",
                    "/rank admin unvalidate bob p1_spot_surface",
                    "/rank admin validate bob p1_closed_shelter",
                    "/rank admin revoke bob p1_closed_shelter",
                    "/rank admin adddays bob 3",
                    "/rank admin vip set bob mecene 2",
                    "/rank admin vip set bob nosuch",
                    "as bob /rank info",
                    "/rank admin vip remove bob",
                    "/rank admin staff set bob helper",
                    "/rank admin staff remove bob",
                    "/rank admin peer-cooldown bob reset",
                    "/rank admin audit bob",
                    "/rank admin reload",
                    "as bob /rank admin reset alice",
                    "/rank admin reset bob",
                    "as bob /rank info",
                    "as alice /rank admin manage", "tick", "screen", "close",
                    "as alice /rank admin discord test",
                    "stop");

            assertTrue(out.contains("[Server] Objectif Site d'atterrissage valide pour bob"), out);
            assertTrue(out.contains("[Server] Unknown objective: nosuch"), out);
            assertTrue(out.contains("[Server] Objectif Site d'atterrissage retire pour bob"), out);
            assertTrue(out.contains("[Server] Validation revoquee pour bob (p1_closed_shelter)."), out);
            // bob had one login day from joining, so adding 3 gives 4.
            assertTrue(out.contains("[Server] +3 jours de connexion pour bob (total: 4)"), out);
            assertTrue(out.contains("[Server] Tier VIP inconnu : nosuch."), out);
            // bob's `/rank info` still shows grade 2 of 30 alongside the VIP tier set just before.
            assertTrue(out.contains("Grade: Echoue (2/30)\nVIP: ♥ Mecene"), out);
            assertTrue(out.contains("[bob] [Ranks] Vous etes maintenant ✦ Helper"), out);
            assertTrue(out.contains("[Server] Rang staff retire pour bob"), out);
            assertTrue(out.contains("[Server] === Audit validation: bob ==="), out);
            assertTrue(out.contains("[Server] Ranks configuration reloaded!"), out);
            assertTrue(out.contains("[Server] Reset bob's rank data"), out);
            // After the reset, bob is back at grade 1 with zeroed progress counters.
            assertTrue(out.contains("Grade: Naufrage (1/30)\n  Active Playtime (min): 0 / 60 (0%)\n  Distinct Login Days: 0 / 1"), out);
            assertTrue(out.contains("Gestion des objectifs\n74 objectifs definis"), out);
            // `await` waits for the asynchronous webhook post rather than checking once.
            assertTrue(discord.await("Ranks webhook test from server"), discord.bodies.toString());
        }
    }
}
