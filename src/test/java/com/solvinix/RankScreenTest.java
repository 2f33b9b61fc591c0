package com.solvinix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The R key opens the rank screen; its "Appeler" button calls for help in chat and on Discord. */
class RankScreenTest {

    @Test
    void rKeyOpensTheRankScreenAndAppelerBroadcastsAndPostsToDiscord(@TempDir Path dir) throws Exception {
        List<String> posts = new CopyOnWriteArrayList<>();
        HttpServer hook = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        hook.createContext("/hook", ex -> {
            posts.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            ex.sendResponseHeaders(204, -1);
            ex.close();
        });
        hook.start();
        try {
            Path world = dir.resolve("world");
            Files.createDirectories(world.resolve("ranks"));
            Files.writeString(world.resolve("ranks/config.json"),
                    "{\"discordWebhookUrl\": \"http://127.0.0.1:" + hook.getAddress().getPort() + "/hook\"}");

            String out = HostRun.run(world,
                    "join alice", "join bob",
                    "/rank admin set alice echoue", "/rank admin set bob batisseur",
                    "key key.ranks.open", "tick", "screen",
                    "scroll 20", "click Appeler", "click Appeler", "tick", "screen",
                    "stop");

            assertTrue(out.contains("◆  Echoue  ◆"), out);
            assertTrue(out.contains("Grade 2 / 30"), out);
            assertTrue(out.contains("OBJECTIF : Rescape"), out);
            assertTrue(out.contains("⚒ OBJECTIFS — Rescape"), out);
            assertTrue(out.contains("[bob] [Ranks] ✋ alice demande de l'aide pour valider «Site d'atterrissage» en 0 64 0"), out);
            // The second call, on another objective, falls within the cooldown.
            assertTrue(out.contains("[alice] [Ranks] Patientez 300s avant un nouvel appel a verification."), out);
            // The resynced screen shows the submitted objective's cooldown instead of its button.
            assertTrue(Pattern.compile("(?m)^⏳ \\d+s$").matcher(out).find(), out);
            for (int i = 0; i < 50 && posts.isEmpty(); i++) Thread.sleep(100);
            assertTrue(posts.size() == 1 && posts.get(0).contains("alice demande de l") && posts.get(0).contains("en 0 64 0"),
                    posts.toString());
        } finally {
            hook.stop(0);
        }
    }
}
