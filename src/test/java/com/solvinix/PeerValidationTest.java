/*
 * Writes a config with a quorum and a reject threshold of one, then has bob submit an unknown id
 * and two real objectives, withdraw one of them twice and call for help from his rank screen.
 * alice then teleports to him and uses /rank back twice. The checks cover the unknown-id and
 * not-submitted replies, the help call broadcast with bob's coordinates, the teleport, the return,
 * and the second back finding no saved point.
 */
package com.solvinix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PeerValidationTest {

    @Test
    void callGotoVoteBackAndRejection(@TempDir Path dir) throws Exception {
        Path world = dir.resolve("world");
        // createDirectories also creates the world folder, which must exist before config.json can
        // be written inside it.
        Path ranks = Files.createDirectories(world.resolve("ranks"));
        Files.writeString(ranks.resolve("config.json"),
                "{\"peerValidationQuorum\":1,\"peerValidationRejectThreshold\":1}");
        String out = HostRun.run(world,
                // bob is the local client: he calls for help from his rank screen.
                "join bob", "join alice op",
                "/rank admin set bob echoue",
                "move bob 100 64 100",
                "as bob /rank submit nosuch",
                "as bob /rank submit p1_spot_surface",
                "as bob /rank submit p1_closed_shelter",
                "as bob /rank unsubmit p1_closed_shelter",
                "as bob /rank unsubmit p1_closed_shelter",
                "key key.ranks.open", "screen", "scroll 20", "click Appeler", "tick", "close",
                "as alice /rank goto bob",
                "as alice /rank back",
                "as alice /rank back",
                "stop");

        assertTrue(out.contains("[bob] Objectif introuvable: nosuch"), out);
        assertTrue(out.contains("[bob] Soumission retiree: p1_closed_shelter"), out);
        // The second unsubmit of the same objective finds nothing left to withdraw.
        assertTrue(out.contains("[bob] Vous n'aviez pas soumis cet objectif."), out);
        // The coordinates are bob's position after the move to 100 64 100.
        assertTrue(out.contains("[alice] [Ranks] ✋ bob demande de l'aide pour valider «Site d'atterrissage» en 100 64 100"), out);
        assertTrue(out.contains("[alice] Teleporte au chantier de bob"), out);
        assertTrue(out.contains("[alice] De retour a votre point de depart."), out);
        // The first back uses up the saved point, so the second back has none left.
        assertTrue(out.contains("[alice] Aucun point de retour enregistre."), out);
    }
}
