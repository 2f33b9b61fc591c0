/*
 * Runs one scripted server in which three players at different grades each ask for cosmetics above
 * and below their phase, and bob is given a VIP tier before he asks. The chat replies show which
 * requests were granted and which were refused. Alice then opens the HUD's cosmetics page, and its
 * last screen dump is checked for lock labels. A server-stopping listener reads each player's
 * phase twice, once from the server's rank database and once from the client's copy, so the two
 * lists can be compared entry by entry.
 */
package com.solvinix;

import static com.solvinix.WarpsTest.profile;
import static com.solvinix.WarpsTest.uuid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvinix.client.ClientRankData;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Cosmetic locks: the grade's phase opens them, any VIP tier opens them all, and the server's
 * phase (Ranks.cosmeticPhase) agrees with what the client draws (ClientRankData.cosmeticPhaseOfPlayer).
 */
class CosmeticLocksTest {

    @Test
    void locksFollowTheGradesPhaseAndAnyVipTierOpensThemAll(@TempDir Path dir) throws Exception {
        Path world = dir.resolve("world");
        profile(world, "alice", 6, 100);   // explorateur, phase 4
        profile(world, "bob", 0, 100);     // naufrage, phase 1, made Mecene below
        profile(world, "carol", 9, 100);   // batisseur, phase 5
        List<UUID> players = List.of(uuid("alice"), uuid("bob"), uuid("carol"));
        List<Integer> server = new ArrayList<>(), client = new ArrayList<>();
        // Registered before HostRun.run so that it fires during the closing "stop" step of the
        // script. It appends one value per player in the order of the players list, and the
        // expected lists at the end follow that order.
        NeoForge.EVENT_BUS.addListener(ServerStoppingEvent.class, e -> {
            for (UUID u : players) {
                server.add(Ranks.cosmeticPhase(Ranks.getDatabase().get(u)));
                client.add(ClientRankData.cosmeticPhaseOfPlayer(u));
            }
        });

        String out = HostRun.run(world,
                "join alice", "join bob", "join carol",
                "/rank admin vip set bob mecene",
                "as alice /rank cosmetic trail comete",
                "as alice /rank cosmetic trail etendard",
                "as alice /rank cosmetic bodyaura true",
                "as carol /rank cosmetic trail etendard",
                "as carol /rank cosmetic bodyaura true",
                "as carol /rank cosmetic gem star",
                "as bob /rank cosmetic trail nebuleuse",
                "as bob /rank cosmetic gem cross",
                "as bob /rank cosmetic bodyaura true",
                "key key.ranks.open", "tick", "click Cosmetiques", "tick", "screen",
                "stop");

        assertTrue(out.contains("[alice] Trainee: Comete"), out);
        // Etendard needs phase 5, one above alice's phase 4, so her second trail request is
        // refused while the first, Comete, was granted.
        assertTrue(out.contains("[alice] Trainee verrouillee (phase 5 requise)."), out);
        assertTrue(out.contains("[alice] Aura corps debloquee a la phase 5."), out);
        assertTrue(out.contains("[carol] Trainee: Etendard flottant"), out);
        assertTrue(out.contains("[carol] Aura corps activee."), out);
        // Carol at phase 5 gets the phase 5 trail and the body aura, but the star gem asks for
        // phase 6 and is refused.
        assertTrue(out.contains("[carol] Style verrouille (phase 6 requise)."), out);
        // Bob's grade gives only phase 1, yet each of his three requests passes because the Mecene
        // tier was set on him first.
        assertTrue(out.contains("[bob] Trainee: Nebuleuse"), out);
        assertTrue(out.contains("[bob] Gemmes: Croix"), out);
        assertTrue(out.contains("[bob] Aura corps activee."), out);
        // alice's page locks what her phase 4 does not reach, and no more.
        String page = out.substring(out.lastIndexOf("COSMETIQUES"));
        assertTrue(page.contains("Halo de prestige\nACTIVE"), page);
        assertTrue(page.contains("Aura corps (glow colore)\n(phase 5)"), page);
        assertTrue(page.contains("Pluie de petales\nComete\n"), page);
        assertTrue(page.contains("Etendard flottant\nphase 5"), page);

        // Bob reads 10 instead of his grade's 1, because his VIP tier opens everything, while
        // alice and carol keep their grade phases of 4 and 5.
        assertEquals(List.of(4, 10, 5), server);
        assertEquals(server, client);
    }
}
