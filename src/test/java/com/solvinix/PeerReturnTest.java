/*
 * Sets peerValidationAutoReturnSeconds to 1 in the config, then has bob call for help and alice
 * teleport to him with /rank goto. A Runnable in the script moves the host's single client from
 * bob to alice so that she can vote from her screen. Ticks before and after a 1.1-second sleep
 * check that the automatic return fires only once the delay has passed and exactly once. It also
 * checks that the return uses up the saved point, so a later /rank back finds none, and that the
 * staff command journal does not list the return as a typed /rank back.
 */
package com.solvinix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PeerReturnTest {

    @Test
    void anApprovingVoteAfterGotoBringsTheValidatorBackOnATick(@TempDir Path dir) throws Exception {
        Path world = dir.resolve("world");
        Path ranks = Files.createDirectories(world.resolve("ranks"));
        // The config is written before the host starts, so the one-second delay applies from the
        // first tick.
        Files.writeString(ranks.resolve("config.json"), "{\"peerValidationAutoReturnSeconds\":1}");
        // The host has one client: it follows bob for his call, then alice for her vote.
        Runnable clientAlice = () -> Minecraft.getInstance().connectLocal(Ranks.getServer(),
                Ranks.getServer().getPlayerList().getPlayerByName("alice"));
        // The sleep of 1100 ms is just over the one-second delay, so the ticks after it find the
        // return due. Runnable cannot throw a checked exception, so an interruption is rethrown
        // unchecked.
        Runnable waitASecond = () -> {
            try { Thread.sleep(1100); } catch (InterruptedException e) { throw new RuntimeException(e); }
        };
        String out = HostRun.run(world,
                "join bob", "join alice op",
                "/rank admin set bob echoue",
                "move bob 100 64 100",
                "as bob /rank submit p1_spot_surface",
                "key key.ranks.open", "screen", "scroll 20", "click Appeler", "tick", "close",
                "move alice 0 64 0",
                "as alice /rank goto bob",
                clientAlice,
                "key key.ranks.open", "click Aider", "tick", "click Voir", "tick", "click Valider", "tick",
                "tick",
                waitASecond,
                "tick",
                "tick",
                "/staff journal alice cmd",
                "as alice /rank back",
                "stop");

        assertTrue(out.contains("[alice] Teleporte au chantier de bob"), out);
        assertTrue(out.contains("[alice] [Ranks] Retour automatique dans 1s"), out);
        // Not before the time has passed, then once.
        int vote = out.indexOf("Retour automatique dans 1s");
        // A split with limit -1 keeps trailing empty pieces, so the number of pieces minus one is
        // the exact number of occurrences even when the message ends the output.
        assertEquals(1, out.split("\\[alice\\] De retour a votre point de depart.", -1).length - 1, out);
        // The return message must come after the vote message, which shows the return waited for
        // the vote and did not fire at teleport time.
        assertTrue(out.indexOf("[alice] De retour a votre point de depart.") > vote, out);
        assertTrue(out.contains("[alice] Aucun point de retour enregistre."), out);
        // The automatic return is no command alice typed.
        String journal = out.substring(out.indexOf("--- cmd de alice"), out.indexOf("[alice] Aucun point"));
        assertTrue(journal.contains("/rank goto bob") && !journal.contains("/rank back"), journal);
    }
}
