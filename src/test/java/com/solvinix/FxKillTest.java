package com.solvinix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The kill burst: the killer's style as the client resolves it, and the victim's category in its parameter. */
class FxKillTest {

    @Test
    void styleFollowsTheKillersPhaseAndTheVictimsCategoryShapesTheBurst(@TempDir Path dir) throws Exception {
        String count = "as alice /ranksfx count";
        // Cleared after each count so the next count holds only the next kill's burst.
        String clear = "as alice /ranksfx clear";
        Runnable aliceKillsBob = () -> {
            // The server runs in this process alongside the local client, so its player list is
            // reached directly.
            var players = Minecraft.getInstance().getSingleplayerServer().getPlayerList();
            ServerPlayer alice = players.getPlayerByName("alice");
            // Posted on the event bus with alice as both the direct and the causing entity, so she
            // is bob's killer.
            NeoForge.EVENT_BUS.post(new LivingDeathEvent(players.getPlayerByName("bob"),
                    new DamageSource("player", alice, alice)));
        };
        String out = HostRun.run(dir.resolve("world"),
                "join alice", "join bob", "tick 100",
                // Style: "ames" (seven effects) once her phase 3 grade allows it, "eclat" (four) when
                // her grade falls back to phase 1, nothing at all with "none".
                "/rank admin set alice cueilleur", "as alice /rank cosmetic kill ames",
                "kill alice zombie", "tick", count, clear,
                "/rank admin set alice naufrage",
                "kill alice zombie", "tick", count, clear,
                // Category: a monster of any height (spider) is category 0, a player is category 2
                // (his name shown above him), a villager (misc) has no burst.
                "kill alice spider", "tick", count, clear,
                aliceKillsBob, "tick", count, clear,
                "kill alice villager", "tick", count,
                "as alice /rank cosmetic kill none",
                "kill alice zombie", "tick", count,
                "stop");

        // One entry per count. The villager and the "none" style both give 0.
        assertEquals(List.of(7, 4, 4, 5, 0, 0), FxRun.counts(out), out);
    }
}
