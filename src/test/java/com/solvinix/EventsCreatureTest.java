/*
 * Has an op summon creatures by variant name: an unknown name is refused with the list of known
 * variants, and two of a known one are summoned. Three hits against two creatures must leave
 * exactly one hit with nothing to strike.
 */
package com.solvinix;

import static com.solvinix.EventsRun.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EventsCreatureTest {

    @Test
    void creaturesAreSummonedIntoTheLevel(@TempDir Path dir) throws Exception {
        Path world = world(dir, "", 90);
        String out = run(world,
                "join alice op", "join bob",
                "as alice /rank admin creature licorne",
                "as alice /rank admin creature rodeur 2",
                "hit alice", "hit alice", "hit alice",
                "stop");

        // The refusal lists the known variants, and the trailing space in the expected text allows
        // more names after "rodeur".
        assertTrue(out.contains("[alice] Variante inconnue: licorne — rodeur "), out);
        assertTrue(out.contains("[alice] 2 × Rodeur invoque(s)."), out);
        // Two creatures were there to be killed, not a third.
        assertEquals(1, count(out, "Nothing to hit: hit alice"), out);
    }
}
