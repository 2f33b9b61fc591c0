/*
 * Registers three boolean permission nodes through NeoForge's PermissionGatherEvent before the
 * server starts, each with a default that returns false. bob is then given the moderateur staff
 * rank, and the unknown rank nosuchrank is tried on alice. The permissions debug output must name
 * the mod's own handler with three registered nodes. In the per-player dumps bob must hold warn
 * and kick but not ban, and alice must hold none.
 */
package com.solvinix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;
import net.neoforged.neoforge.server.permission.nodes.PermissionTypes;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PermissionTest {

    @Test
    void staffRanksInheritTheLowerRanksNodes(@TempDir Path dir) throws Exception {
        // Another mod declares three nodes, one per staff rank in the default config; none is granted by default.
        NeoForge.EVENT_BUS.addListener(PermissionGatherEvent.Nodes.class, e -> e.addNodes(
                new PermissionNode<>("ranks", "mod.warn", PermissionTypes.BOOLEAN, (p, u, c) -> false),
                new PermissionNode<>("ranks", "mod.kick", PermissionTypes.BOOLEAN, (p, u, c) -> false),
                new PermissionNode<>("ranks", "mod.ban", PermissionTypes.BOOLEAN, (p, u, c) -> false)));
        String out = HostRun.run(dir.resolve("world"),
                "join alice op", "join bob",
                "/rank admin staff set bob moderateur",
                "/rank admin staff set alice nosuchrank",
                "/rank admin permissions",
                "/rank admin permissions bob",
                "/rank admin permissions alice",
                "stop");

        assertTrue(out.contains("Handler: ranks:vip_handler\nIs Ranks handler: true\nRegistered nodes (3):"), out);
        assertTrue(out.contains("[Server] Rang staff inconnu : nosuchrank."), out);
        // A moderator gets the helper's node and his own, not the admin's; alice, no staff, none (nodes come in any order).
        String bob = out.substring(out.indexOf("=== VIP Debug: bob ==="), out.indexOf("=== VIP Debug: alice ==="));
        String alice = out.substring(out.indexOf("=== VIP Debug: alice ==="));
        for (String node : new String[]{"warn", "kick", "ban"}) {
            // The expected value comes from !node.equals("ban"): true for warn and kick, false for
            // ban.
            assertTrue(bob.contains("[BOOL] ranks.mod." + node + " = " + !node.equals("ban")), bob);
            assertTrue(alice.contains("[BOOL] ranks.mod." + node + " = false"), alice);
        }
    }
}
