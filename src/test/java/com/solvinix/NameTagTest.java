package com.solvinix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Other players' grade, staff rank, VIP and glow reach the client and its name tags; leaving clears them. */
class NameTagTest {

    @Test
    void nameTagsFollowTheBroadcastProfilesAndAreClearedOnLeaving(@TempDir Path dir) throws Exception {
        // alice joins first and is the local client, so once she leaves, the last "nametag bob"
        // finds nobody.
        String out = HostRun.run(dir.resolve("world"),
                "join alice", "join bob", "join carol",
                "nametag bob",
                "/rank admin set bob batisseur", "/rank admin staff set bob helper",
                "nametag bob",
                "move bob 30 64 0", "tick", "nametag bob",
                "/rank admin vip set carol mecene 30", "nametag carol",
                "leave alice", "nametag bob",
                "stop");

        // The first nametag is read before any rank change: the default grade Naufrage with a
        // single ◆ on each side.
        assertTrue(out.contains("\n◆ [Naufrage] bob ◆\n[Server] Set bob's rank to Batisseur"), out);
        // Phase 5 within 24 blocks: the gem glow, then the grade line and the staff line.
        assertTrue(out.contains("[bob] [Ranks] Vous etes maintenant ✦ Helper\n◆◆◆\n◆◆◆ [Batisseur] bob ◆◆◆\n✦ Helper ✦\n"
                + "◆◆◆ [Batisseur] bob ◆◆◆\n✦ Helper ✦\n[Server] VIP de carol"), out);
        // A VIP has every cosmetic phase: the glow shows on a first grade.
        assertTrue(out.contains("(30 jours)\n◆\n◆ [Naufrage] carol ◆\n♥ Mecene ♥\n"), out);
        // Once the local player has left, the client sees nobody.
        assertTrue(out.contains("♥ Mecene ♥\nNot seen by the client: nametag bob\nServer stopped."), out);
    }
}
