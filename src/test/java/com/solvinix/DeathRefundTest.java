/*
 * Plays one shared script: alice gets three item stacks and dies in lava, and a staff member
 * inspects her logged death. The staff member refunds the diamonds with a right-click while alice
 * is online, then refunds the rest after she leaves. Both tests read the same output. One checks
 * how the death is logged and shown. The other checks the two refund paths and the inventory alice
 * has once she rejoins.
 */
package com.solvinix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A player's death is logged with what it carried; the staff refunds one item, then the rest offline. */
class DeathRefundTest {

    @TempDir
    static Path dir;
    static String out;

    @BeforeAll
    static void run() throws Exception {
        // Between the two refunds alice leaves, so "Rembourser tout" has to write into her offline
        // player file. She rejoins before the final inventory view.
        out = HostRun.run(dir.resolve("world"),
                "join mod", "join alice", "join bob",
                "/rank admin staff set mod admin",
                "/give alice diamond 5", "/give alice bread 3", "/give alice stone 64",
                "die alice lava",
                "as mod /staff journal alice morts",
                "as mod /rank inspect alice", "tick", "click Historique", "tick", "click Morts", "tick",
                "click lava", "tick", "screen",
                "rclick diamond", "tick", "screen",
                "as mod /rank inspect alice", "tick", "click Objets", "tick", "click Voir l'inventaire", "tick", "screen",
                "close", "tick", "tick",
                "leave alice",
                "click Historique", "tick", "click Morts", "tick", "click lava", "tick",
                "click Rembourser tout", "click Confirmer", "tick", "screen",
                "join alice",
                "as mod /rank inspect alice", "tick", "click Objets", "tick", "click Voir l'inventaire", "tick", "screen",
                "stop");
    }

    @Test
    void deathIsLoggedAndItsItemsShown() {
        // The death line counts the three stacks given, 5 diamonds, 3 bread and 64 stone, as "3
        // objet(s)".
        assertTrue(out.contains("\u2620 alice died (lava) \u00b7 Overworld 0 64 0 \u00b7 3 objet(s) \u00b7 niv. 0"), out);
        assertTrue(out.contains("\u2620 Mort de alice"), out);
        assertTrue(out.contains("Barre d'action (3)"), out);
        assertTrue(out.contains("[button] \u21a9 Rembourser tout (3)"), out);
        assertFalse(out.contains("Exception"), out);
    }

    @Test
    void aRightClickRefundsOneItemAndRefundAllTheRest() {
        assertTrue(out.contains("[mod] [Remboursement] 1 objet(s) rendu(s)."), out);
        // After the single refund the button offers the remaining two stacks, down from 3.
        assertTrue(out.contains("[button] \u21a9 Rembourser tout (2)"), out);
        // Online, the single item went back into the inventory, and only it.
        assertTrue(out.contains("Inventaire de alice (lecture)\nslot 0: 5 minecraft:diamond\n[mod] [Remboursement]"), out);
        // Offline, the two others are written into the player file, which the player gets back on login.
        assertTrue(out.contains("[mod] [Remboursement] 2 objet(s) rendu(s) (ecrits dans le fichier joueur hors ligne)."), out);
        assertTrue(out.contains("[button] \u2714 Tout rembourse"), out);
        // After she logs back in all three stacks are present in their original slots.
        assertTrue(out.contains("slot 0: 5 minecraft:diamond\nslot 1: 3 minecraft:bread\nslot 2: 64 minecraft:stone"), out);
    }
}
