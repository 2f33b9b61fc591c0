/*
 * Tests the /rank warp commands and the Warps page, and provides static helpers that other warp
 * tests import. uuid, profile and warp write the JSON a world that already ran would hold. The
 * main test then runs bob through command creation, the slot limit and a refused pin, and alice
 * through create, photo, like, visit and pin on the page. It finishes by reading the saved warps,
 * the photo file and bob's reputation.
 */
package com.solvinix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Warps: the /rank warp commands and the Warps page of the HUD. */
class WarpsTest {

    /**
     * UUIDs as the server gives offline players, so profile and warp files match the joined
     * players.
     */
    static final UUID ALICE = uuid("alice"), BOB = uuid("bob");

    static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** A saved profile with that grade and reputation, as a world that already ran would have. */
    static void profile(Path world, String name, int grade, int reputation) throws Exception {
        Path players = world.resolve("ranks/players");
        Files.createDirectories(players);
        // Only these fields are written; the rest of the profile is whatever the server fills in.
        Files.writeString(players.resolve(uuid(name) + ".json"), "{\"uuid\": \"" + uuid(name) + "\", \"name\": \""
                + name + "\", \"gradeIndex\": " + grade + ", \"validatorReputation\": " + reputation + "}");
    }

    static String warp(String id, UUID owner, String name, String dim, long createdAt, int visits,
                       boolean pinned, boolean photo, List<UUID> likes) {
        StringBuilder l = new StringBuilder();
        // Each liker becomes a "uuid": 1 entry with commas between them; an empty list gives {}.
        for (UUID u : likes) l.append(l.length() > 0 ? ", " : "").append('"').append(u).append("\": 1");
        return "{\"id\": \"" + id + "\", \"owner\": \"" + owner + "\", \"ownerName\": \"x\", \"name\": \"" + name
                + "\", \"description\": \"\", \"dim\": \"" + dim + "\", \"x\": 40.0, \"y\": 70.0, \"z\": -12.0,"
                + " \"yaw\": 0.0, \"pitch\": 0.0, \"icon\": \"minecraft:compass\", \"createdAt\": " + createdAt
                + ", \"visits\": " + visits + ", \"pinned\": " + pinned + ", \"photo\": " + photo
                + ", \"likedBy\": {" + l + "}}";
    }

    @Test
    void commandsAndTheWarpsPageCreateVisitLikeAndPhotograph(@TempDir Path dir) throws Exception {
        Path world = dir.resolve("world");
        // alice has grade 2 and reputation 800; bob has grade 0 and 300, below the pin threshold.
        profile(world, "alice", 2, 800);
        profile(world, "bob", 0, 300);
        String out = HostRun.run(world,
                "join alice", "join bob",
                "move bob 100 70 -40",
                "as bob /rank warp create Cabane de bob",
                "as bob /rank warp create Deuxieme",
                "as bob /rank warp pin Cabane",
                "key key.ranks.open", "tick", "click Warps", "tick", "screen",
                "click + Creer", "type Phare", "click Description (optionnel)...", "type Vue sur la mer",
                "click Prendre une photo", "click Cadre ta photo", "screen",
                "click Creer le warp ici", "tick", "screen",
                "click ♡", "click Plus aimes", "click Visiter",
                "key key.ranks.open", "tick", "click Warps", "tick", "screen", "click Mes warps", "click ☆",
                "as alice /rank warp tp Cabane",
                "stop");

        assertTrue(out.contains("[bob] [Ranks] Warp cree : Cabane de bob."), out);
        // At grade 0 bob has one slot, taken by his first warp.
        assertTrue(out.contains("[bob] Emplacements de warp pleins (1/1)."), out);
        // bob's 300 reputation is short of the 750 needed.
        assertTrue(out.contains("[bob] Il te faut 750 de reputation pour mettre un warp en vedette."), out);
        // alice's grade 2 gives her 3 slots.
        assertTrue(out.contains("[alice] [Ranks] Warp cree : Phare (1/3)"), out);
        assertTrue(out.contains("[bob] [Ranks] alice a aime ton warp Cabane de bob ♥ (1)"), out);
        // A like earns the owner 2 reputation.
        assertTrue(out.contains("[bob] [Ranks] +2 reputation — un joueur a aime ton warp «Cabane de bob»"), out);
        // alice's 800 passes the 750 threshold, so her pin goes through.
        assertTrue(out.contains("[alice] [Ranks] Warp mis en vedette : Phare"), out);
        assertTrue(out.contains("[alice] [Ranks] Teleporte au warp Cabane de bob de bob"), out);
        // A visitor counts once for the owner's reputation, however often he comes back.
        assertEquals(1, out.split("\\+1 reputation — un joueur a visite ton warp", -1).length - 1, out);

        String saved = Files.readString(world.resolve("ranks/warps.json"));
        assertTrue(saved.contains("\"name\": \"Phare\"") && saved.contains("\"description\": \"Vue sur la mer\""), saved);
        assertTrue(saved.contains("\"pinned\": true") && saved.contains("\"photo\": true"), saved);
        // Cabane got two visits from alice, from the page and from /rank warp tp.
        assertTrue(saved.contains("\"visits\": 2"), saved);
        try (var photos = Files.list(world.resolve("ranks/warps"))) {
            // Only Phare was photographed, so the folder holds a single file.
            BufferedImage photo = ImageIO.read(photos.findFirst().orElseThrow().toFile());
            assertEquals(768, photo.getWidth());
            assertEquals(432, photo.getHeight());
        }
        String bob = Files.readString(world.resolve("ranks/players/" + BOB + ".json"));
        // 300, +2 for the day, +2 for the like, +1 for the first visit (the second brings nothing).
        assertTrue(bob.contains("\"validatorReputation\": 305,"), bob);
        assertFalse(out.contains("Exception"), out);
    }
}
