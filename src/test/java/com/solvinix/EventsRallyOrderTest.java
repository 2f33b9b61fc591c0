/*
 * Builds a three-point rally along the x axis at 0, 100 and 200 and launches it. Bob then visits
 * the points out of order, and the check is that only an arrival at the next expected point
 * advances him. Alice is moved far away first so her own position does not count toward the
 * course.
 */
package com.solvinix;

import static com.solvinix.EventsRun.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EventsRallyOrderTest {

    @Test
    void rallyCheckpointsCountOnlyInTheirOrder(@TempDir Path dir) throws Exception {
        Path world = world(dir, "", 90);
        // Alice stood on the finish when she added it, so she moves to 500 64 500 before bob
        // starts.
        String out = run(world, lines(
                "join alice op", "join bob", "/rank admin staff set alice admin", CALENDAR,
                "click Rallyes", "tick", "type Boucle", "click Creer", "tick", "click Ouvrir", "tick",
                "move alice 0 64 0", "click Ajouter un point", "tick",
                "move alice 100 64 0", "click Ajouter un point", "tick",
                "move alice 200 64 0", "click Ajouter un point", "tick",
                "click Lancer maintenant", "tick", "close",
                "move alice 500 64 500", "move bob 200 64 0", "tick 20",  // finish first
                "move bob 100 64 0", "tick 20",                           // then the middle point
                "move bob 0 64 0", "tick 20",                             // the start
                "move bob 200 64 0", "tick 20",                           // skipping the middle point
                "move bob 100 64 0", "tick 20", "move bob 200 64 0", "tick 20",
                "stop"));

        // Only the start counted until then; the finish reached before the middle point gave nothing.
        int start = out.indexOf("[bob] [Rallye] Point 2/3 — en route !");
        // The arrival prompt appears only after bob reached the middle point following the start.
        int middle = out.indexOf("[bob] [Rallye] Arrivee — en route !");
        // The reward comes only on the last visit to the finish, after the middle point was
        // reached in order.
        int win = out.indexOf("[bob] [Evenements] Recompense : +30 reputation");
        // Comparing the positions proves the order start, then middle, then finish. Requiring
        // start > 0 also fails the test if the line is missing, because indexOf returns -1.
        assertTrue(start > 0 && middle > start && win > middle, out);
        // Reaching the start a second time does not repeat the point 2 prompt, and neither does
        // reaching the finish out of order.
        assertEquals(1, count(out, "[bob] [Rallye] Point 2/3 — en route !"), out);
    }
}
