/*
 * Checks that zone, rally waypoint and monument state reaches the client-side EventZoneClient and
 * RallyBeacons, and that logging out clears it. The world starts with a monuments.json holding one
 * monument and one honor, and a config that leaves only hunts enabled. The look step records three
 * values at three points in the run: the zone count read by reflection, the monument count plus
 * the honor count, and whether an overworld rally beacon exists.
 */
package com.solvinix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.solvinix.client.fx.EventZoneClient;
import com.solvinix.client.fx.RallyBeacons;
import com.solvinix.network.EventZonePacket;
import com.solvinix.network.ForceHappeningPacket;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Zone packets reach EventZoneClient (rally waypoints RallyBeacons), the monuments packet its
 * monuments and honors; the client draws them every frame and forgets them on logout.
 */
class FxZoneTest {

    @Test
    void zonesBeaconsAndMonumentsReachTheClient(@TempDir Path dir) throws Exception {
        Path ranks = dir.resolve("world/ranks");
        Files.createDirectories(ranks);
        // The expiry lies one hour after the current time, so the monument is still valid when the
        // run loads it.
        long expiry = System.currentTimeMillis() + 3_600_000L;
        Files.writeString(ranks.resolve("monuments.json"), "{\"monuments\": [{\"dim\": \"minecraft:overworld\","
                + " \"x\": 4, \"y\": 64, \"z\": 4, \"title\": \"Siege du fort\", \"sub\": \"alice\", \"expiry\": "
                + expiry + ", \"color\": 16766506}], \"honors\": [{\"name\": \"alice\", \"title\": \"Siege du fort\","
                + " \"when\": 1}]}");
        // Every other happening kind is disabled, so the forced happening is a hunt and makes
        // exactly one zone.
        StringBuilder config = new StringBuilder("{\"happeningEnabled\": true"); // hunts only: one zone each
        for (String kind : new String[]{"Cache", "Rally", "Global", "Race", "Siege", "Purge", "Convoy", "Bloodmoon"}) {
            config.append(", \"happeningKind").append(kind).append("\": false");
        }
        Files.writeString(ranks.resolve("config.json"), config.append("}").toString());
        List<Object> seen = new ArrayList<>();
        // Each call appends three entries, so the three calls yield the nine expected values in
        // order.
        Runnable look = () -> {
            seen.add(zones());
            seen.add(EventZoneClient.monuments().size() + EventZoneClient.honors().size());
            seen.add(RallyBeacons.any("minecraft:overworld"));
        };
        UUID wp = UUID.randomUUID();
        // Sends the server-to-client zone packet of kind "rally_wp_next" in the overworld to
        // alice, which is what makes RallyBeacons report an overworld beacon.
        Runnable beacon = () -> PacketDistributor.sendToPlayer(
                Minecraft.getInstance().getSingleplayerServer().getPlayerList().getPlayerByName("alice"),
                new EventZonePacket(0, wp, "rally_wp_next", "minecraft:overworld", 2, 64, 2, 3, 0x55FF88, "Depart"));

        // The beacon is sent right after the forced happening, and the second look comes five
        // ticks later.
        HostRun.run(dir.resolve("world"),
                "join alice op", "join bob", "tick", look,
                (Runnable) () -> PacketDistributor.sendToServer(new ForceHappeningPacket()), beacon, "tick 5", look,
                "leave alice", look,
                "stop");

        // On login the monument and its honor; then the happening's zone and the rally waypoint,
        // drawn for five ticks; nothing left after logout.
        assertEquals(List.of(0, 2, false, 1, 2, true, 0, 0, false), seen);
    }

    /**
     * ZONES is a private static Map, so its size is read by reflection. Any reflection failure is
     * wrapped in an IllegalStateException, which fails the test.
     */
    private static int zones() {
        try {
            Field f = EventZoneClient.class.getDeclaredField("ZONES");
            f.setAccessible(true);
            return ((Map<?, ?>) f.get(null)).size();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
