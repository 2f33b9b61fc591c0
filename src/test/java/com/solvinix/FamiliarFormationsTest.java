package com.solvinix;

import static com.solvinix.FamiliarsTest.snapshotsOnChat;
import static com.solvinix.WarpsTest.profile;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvinix.entity.FamiliarEntity;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Where the pack flies around a player standing at (0, 64, 0), or, for the file, behind the
 * path he walked: two familiars (slot 0 the Boulon, slot 1 the Drone), after they had time to
 * settle.
 */
class FamiliarFormationsTest {

    @Test
    void eachFormationPlacesTheSlotsAroundOrBehindTheOwner(@TempDir Path dir) throws Exception {
        Path world = dir.resolve("world");
        profile(world, "alice", 2, 100);
        Map<String, List<FamiliarEntity>> shots = snapshotsOnChat();

        // "Familiers : caches" turns the pack on; 80 ticks let it settle before each chat line
        // takes a snapshot.
        HostRun.run(world,
                "join alice", "move alice 0 64 0",
                "key key.ranks.open", "tick", "click Familiers", "tick", "screen", "click Familiers : caches",
                "tick 80", "chat alice v",
                "as alice /rank familier formation orbit", "tick 80", "chat alice orbit",
                "as alice /rank familier formation halo", "tick 80", "chat alice halo",
                "as alice /rank familier formation conga",
                "move alice 0 64 2", "tick", "move alice 0 64 4", "tick", "move alice 0 64 6", "tick",
                "move alice 0 64 8", "tick", "move alice 0 64 10", "tick", "move alice 1 64 10", "tick 80",
                "chat alice conga",
                "stop");

        // V: one rank back (1.25) per pair, the even slot on the left, at head height (1.8 * 0.9).
        at(shots.get("v").get(0), -1.05, 65.62, -1.25);
        // The odd slot mirrors the even one across the owner.
        at(shots.get("v").get(1), 1.05, 65.62, -1.25);
        // Orbit and halo turn, the slots face each other across the owner; the familiars trail the
        // turning target a little, so they sit just inside its radius (1.7 and 0.9).
        ring(shots.get("orbit"), 64 + 1.8 * 0.55, 1.65, 1.70);
        // Halo y = 64 + 1.53 + 0.9 = 66.43, against 64.99 for the orbit.
        ring(shots.get("halo"), 64 + 1.8 * 0.85 + 0.9, 0.85, 0.90);
        // File: 1.15 and 2.3 back along the path walked (up z, then one step along x), at half
        // the owner's height.
        at(shots.get("conga").get(0), 0, 64.9, 10 - 0.15);
        // The walk ended at (1, 10) after coming up z. 1.15 back is 1 to (0, 10), then 0.15 down z
        // to 9.85; 2.3 back reaches 8.7.
        at(shots.get("conga").get(1), 0, 64.9, 10 - 1.3);
    }

    /**
     * Each axis must match within 1e-3; the message names the variant that missed.
     */
    private static void at(FamiliarEntity f, double x, double y, double z) {
        assertEquals(x, f.getX(), 1e-3, f.getVariant() + " x");
        assertEquals(y, f.getY(), 1e-3, f.getVariant() + " y");
        assertEquals(z, f.getZ(), 1e-3, f.getVariant() + " z");
    }

    /**
     * The owner stands at the origin, so the radius is taken straight from x and z.
     */
    private static void ring(List<FamiliarEntity> pack, double y, double rMin, double rMax) {
        assertEquals(2, pack.size());
        for (FamiliarEntity f : pack) {
            double r = Math.hypot(f.getX(), f.getZ());
            assertEquals(y, f.getY(), 1e-3, f.getVariant() + " y");
            // Passes when r lies within [rMin, rMax]: for the orbit, 1.675 ± 0.025.
            assertEquals((rMin + rMax) / 2, r, (rMax - rMin) / 2, f.getVariant() + " radius");
        }
        // Opposite slots put the two familiars' x and z at sums of 0.
        assertEquals(0, pack.get(0).getX() + pack.get(1).getX(), 1e-3, "opposite slots");
        assertEquals(0, pack.get(0).getZ() + pack.get(1).getZ(), 1e-3, "opposite slots");
    }
}
