/*
 * Loads four hand-written warps into warps.json and checks the card order of the Warps page under
 * each sort button. The transcript is split on the page heading, so each printed screen becomes
 * one part. cards keeps the lines that are exactly a warp name, in the order they appear.
 */
package com.solvinix;

import static com.solvinix.WarpsTest.ALICE;
import static com.solvinix.WarpsTest.BOB;
import static com.solvinix.WarpsTest.profile;
import static com.solvinix.WarpsTest.uuid;
import static com.solvinix.WarpsTest.warp;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The order of the Warps page. */
class WarpSortTest {

    /** Pinned first; then newest, most visited, most liked; "Mes warps" keeps only the viewer's. */
    @Test
    void theWarpsPageSortsPinnedFirstThenByTheChosenOrder(@TempDir Path dir) throws Exception {
        Path world = dir.resolve("world");
        profile(world, "alice", 2, 100);
        Files.createDirectories(world.resolve("ranks"));
        // createdAt 3000/2000/1000/500, visits 1/5/9/0 and likes 0/3/1/0 for
        // Recent/Aime/Ancien/Vedette give each sort a distinct order, and Vedette is pinned.
        Files.writeString(world.resolve("ranks/warps.json"), "[" + String.join(",",
                warp("00000000-0000-0000-0000-000000000001", BOB, "Ancien", "minecraft:overworld", 1000, 9, false, false, List.of(BOB)),
                warp("00000000-0000-0000-0000-000000000002", ALICE, "Recent", "minecraft:overworld", 3000, 1, false, false, List.of()),
                warp("00000000-0000-0000-0000-000000000003", BOB, "Aime", "minecraft:overworld", 2000, 5, false, false,
                        List.of(ALICE, BOB, uuid("carol"))),
                warp("00000000-0000-0000-0000-000000000004", BOB, "Vedette", "minecraft:overworld", 500, 0, true, false, List.of()))
                + "]");
        String out = HostRun.run(world,
                "join alice", "key key.ranks.open", "tick", "click Warps", "tick",
                "screen", "click Plus visites", "screen", "click Plus aimes", "screen", "click Mes warps", "screen",
                "stop");

        // Part 0 is the text before the first heading, so four screens give five parts.
        String[] pages = out.split("ANNUAIRE DES WARPS");
        assertEquals(5, pages.length, out);
        // Newest first after the pinned card: Recent 3000, Aime 2000, Ancien 1000.
        assertEquals(List.of("★ Vedette", "Recent", "Aime", "Ancien"), cards(pages[1]));
        // By visits: Ancien 9, Aime 5, Recent 1.
        assertEquals(List.of("★ Vedette", "Ancien", "Aime", "Recent"), cards(pages[2]));
        // By likes: Aime 3, Ancien 1, Recent 0.
        assertEquals(List.of("★ Vedette", "Aime", "Ancien", "Recent"), cards(pages[3]));
        // alice owns only Recent; the pinned warp belongs to bob and is dropped too.
        assertEquals(List.of("Recent"), cards(pages[4]));
    }

    /** The warp names of the cards, in the order the page draws them. */
    private static List<String> cards(String page) {
        List<String> names = List.of("★ Vedette", "Recent", "Aime", "Ancien");
        // Exact line matches keep chat or labels that merely contain a name out of the list.
        return page.lines().filter(names::contains).toList();
    }
}
