/*
 * Exercises the /event commands from chat in one scripted run. It covers badges for a new player,
 * creating an event at alice's position, listing, teleporting by a partial or unknown name, and
 * deleting. It then creates community goals of several kinds, lists them and deletes them,
 * including a stat name that does not exist and a goal that is not there.
 */
package com.solvinix;

import static com.solvinix.EventsRun.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EventsCommandTest {

    @Test
    void eventCommandsCreateListTeleportDeleteAndManageGoals(@TempDir Path dir) throws Exception {
        Path world = world(dir, "", 90);
        String out = run(world,
                "join alice op", "join bob",
                "as bob /event badges",
                "move alice 40 70 -12",
                "as alice /event create Fete du village",
                "/event list",
                "as bob /event tp fete",
                "as bob /event tp Marche",
                "/event delete Marche",
                "/event delete Fete du village",
                "/event list",
                "/event goal votes 10 7 Voter pour le serveur",
                "/event goal stat mob_kills 5 3 Chasse",
                "/event goal stat saut 5 3 Sauts",
                "/event goal events 2 7 Deux evenements",
                "/event goal reputation 500 7 Reputation",
                "/event goal list",
                "/event goal delete chasse",
                "/event goal delete Rien",
                "/event goal list",
                "stop");

        assertTrue(out.contains("[bob] Tu n'as pas encore de badge d'evenement."), out);
        assertTrue(out.contains("[alice] Evenement cree : Fete du village (actif 24h, a ta position)."), out);
        assertTrue(out.contains("[Server] • Fete du village [active] 40,70,-12"), out);
        // Bob asked for "fete" and reached "Fete du village", so the lookup matched the lowercase
        // partial name.
        assertTrue(out.contains("[bob] Teleporte a « Fete du village »."), out);
        assertTrue(out.contains("[bob] Evenement introuvable."), out);
        // "Marche" matched nothing, so only the second delete produces a removal line.
        assertTrue(out.contains("[Server] Evenement supprime : Fete du village"), out);
        assertTrue(out.contains("[Server] Aucun evenement."), out);
        assertTrue(out.contains("[Server] Objectif communautaire cree : Voter pour le serveur (vote_target, cible 10, 7j)"), out);
        assertTrue(out.contains("[Server] Objectif communautaire cree : Chasse (stat_sum/mob_kills, cible 5, 3j)"), out);
        // "saut" is not a known stat, so no goal is created for it.
        assertTrue(out.contains("[Server] Stat inconnue : saut"), out);
        assertTrue(out.contains("[Server] • Deux evenements  0/2 (0%)"), out);
        assertTrue(out.contains("[Server] Objectif supprime : Chasse"), out);
        assertTrue(out.contains("[Server] Objectif introuvable."), out);
        // "• Chasse  0/5" appears once, in the first goal list only, because the lowercase delete
        // removed it before the second list.
        assertEquals(1, count(out, "• Chasse  0/5"), out);
    }
}
