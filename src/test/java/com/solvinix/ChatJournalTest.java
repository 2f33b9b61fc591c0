/*
 * Runs one scripted session, shared by all tests, in which alice chats, whispers, types hidden
 * commands and is muted. A moderator then pages through her journal tabs, tries an unknown tab and
 * adds a note. Each test inspects a different part of the captured output and the journal file.
 */
package com.solvinix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Chat, private messages and commands logged into the journal, the muted chat, and the staff's journal commands. */
class ChatJournalTest {

    @TempDir
    static Path dir;
    static Path world;
    static String out;

    /**
     * The server runs once; the tests only read `out` and the files it left behind.
     */
    @BeforeAll
    static void run() throws Exception {
        world = dir.resolve("world");
        List<String> lines = new ArrayList<>(List.of("join mod", "join alice", "join bob",
                "/rank admin staff set mod moderateur"));
        // Zero-padded numbers keep substring checks exact, so "ligne05" can't be found inside
        // another line's text the way "ligne5" could.
        for (int i = 1; i <= 45; i++) lines.add(String.format("chat alice ligne%02d", i));
        lines.addAll(List.of(
                "as alice /msg bob rendez-vous a minuit",
                "as alice /login motdepasse", "as alice /register autre secret",
                "as mod /mute alice 10m flood", "chat alice encore moi",
                "as mod /staff journal alice chat", "as mod /staff journal alice chat 2",
                "as mod /staff journal alice mp", "as mod /staff journal bob mp",
                "as mod /staff journal alice cmd", "as mod /staff journal alice xyz",
                "as mod /staff note alice a surveiller", "as mod /staff journal alice notes",
                "as mod /staff audit",
                "stop"));
        // The output holds every chat line and each command reply in order.
        out = HostRun.run(world, lines.toArray(String[]::new));
    }

    @Test
    void chatPrivateMessagesAndCommandsAreLoggedAndAMutedPlayerIsRefused() throws Exception {
        assertTrue(out.contains("[bob] alice whispers to you: rendez-vous a minuit"), out);
        assertTrue(out.contains("[alice] [Moderation] Vous etes mute pour"), out);
        // The muted player's line is never broadcast as chat.
        assertFalse(out.contains("<alice> encore moi"), out);
        assertTrue(out.contains("\u2192 bob : rendez-vous a minuit"), out);
        assertTrue(out.contains("\u2190 alice : rendez-vous a minuit"), out);
        assertTrue(out.contains("/msg bob rendez-vous a minuit"), out);
        // The unknown tab "xyz" gets the list of valid types.
        assertTrue(out.contains("[mod] Type inconnu : chat, mp, cmd, notes, audit ou morts."), out);
        assertTrue(out.contains("--- notes de alice (page 1/1, 1 lignes) ---"), out);
        assertTrue(out.contains("mod : a surveiller"), out);
        assertTrue(out.contains("mod note alice \u2014 a surveiller [cmd]"), out);
        UUID alice = UUID.nameUUIDFromBytes("OfflinePlayer:alice".getBytes(StandardCharsets.UTF_8));
        // The journal is persisted per player, keyed by offline UUID.
        assertTrue(Files.readString(world.resolve("ranks/journal/" + alice + ".json")).contains("ligne45"));
        assertFalse(out.contains("Exception"), out);
    }

    @Test
    void journalPagesHoldFortyLinesNewestFirst() {
        // 45 chat lines (the muted one is not logged): page 1 is the newest forty, page 2 the five oldest.
        assertTrue(out.contains("--- chat de alice (page 1/2, 45 lignes) ---"), out);
        assertTrue(out.contains("--- chat de alice (page 2/2, 45 lignes) ---"), out);
        // Each page is cut from its header to the next header, so checks can't leak across pages.
        String page1 = out.substring(out.indexOf("(page 1/2"), out.indexOf("(page 2/2"));
        String page2 = out.substring(out.indexOf("(page 2/2"), out.indexOf("--- mp de alice"));
        // Newest first: page 1 holds ligne45 down to ligne06 (40 lines), and page 2 holds ligne05
        // down to ligne01.
        assertTrue(page1.contains("ligne06") && page1.contains("ligne45") && !page1.contains("ligne05"), page1);
        assertTrue(page2.contains("ligne01") && page2.contains("ligne05") && !page2.contains("ligne06"), page2);
    }

    @Test
    void hiddenCommandsKeepOnlyTheirName() {
        assertTrue(out.contains("/login ****"), out);
        assertTrue(out.contains("/register ****"), out);
        assertFalse(out.contains("motdepasse"), out);
        assertFalse(out.contains("autre secret"), out);
    }
}
