package com.solvinix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PeerVoteTest {

    @Test
    void oneApprovalBelowQuorumThenARejectionPenalises(@TempDir Path dir) throws Exception {
        Path world = dir.resolve("world");
        Path ranks = Files.createDirectories(world.resolve("ranks"));
        // Quorum 2 leaves one approval short of validating, while reject threshold 1 lets a single
        // refusal decide.
        Files.writeString(ranks.resolve("config.json"), "{\"peerValidationQuorum\":2,\"peerValidationRejectThreshold\":1}");
        // alice stands one block from bob's site at 100 64 100, well within range, so both of her
        // votes count.
        String out = HostRun.run(world,
                "join alice op", "join bob",
                "/rank admin set bob echoue",
                "move bob 100 64 100",
                "as bob /rank submit p1_spot_surface",
                "as bob /rank submit p1_closed_shelter",
                "move alice 101 64 100",
                // alice, the local client, votes from her screen: for the first, then against the second.
                "key key.ranks.open", "click Aider", "tick", "click Voir", "tick", "click Valider", "tick",
                "click Voir", "tick", "click Refuser", "tick",
                "as bob /rank objectives",
                "as alice /rank admin peer-cooldown alice",
                "as alice /rank admin peer-cooldown bob",
                "stop");

        // Quorum 2: one approval is progress, the objective stays unvalidated.
        assertTrue(out.contains("[alice] [Ranks] ✔ Votre vote a bien ete pris en compte (POUR 1/2) pour Site d'atterrissage de bob"), out);
        // bob is told of each approval with the same 1/2 progress.
        assertTrue(out.contains("[bob] [Ranks] alice soutient votre objectif Site d'atterrissage (1/2)"), out);
        // "/rank objectives" still shows the approved objective with a cross, because it is not
        // validated below quorum.
        assertTrue(out.contains("  ✘ Site d'atterrissage"), out);
        // Reject threshold 1: the rejection removes the submission and costs bob 10 reputation.
        assertTrue(out.contains("[bob] [Ranks] Votre objectif Abri ferme a ete refuse par la communaute (-10 reputation)"), out);
        // bob reads 92 after the 10-point penalty.
        assertTrue(out.contains("[alice] === Validateur: bob ===\nReputation: 92/100"), out);
        // Two votes between players of the same phase cost 3 points each out of the daily budget of 10.
        assertTrue(out.contains("[alice] === Validateur: alice ===\nReputation: 105/100\nPoints de validation aujourd'hui: 6 / 10 utilises"), out);
    }
}
