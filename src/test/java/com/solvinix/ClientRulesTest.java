/*
 * Checks the client-side rules behind screens and name tags. A player's phase comes from the
 * synced grade index, a VIP gets cosmetic phase 10, only one colour marker cycles, and tab clicks
 * and the open key walk the HUD pages in order.
 */
package com.solvinix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.google.gson.JsonParser;
import com.solvinix.client.ClientRankData;
import com.solvinix.client.Hud;
import com.solvinix.config.GradeDefinition;
import com.solvinix.data.VipTier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client rules the screens and name tags rest on: phases, the rainbow colour, the order of the HUD tabs. */
class ClientRulesTest {

    /**
     * Minimal grade JSON with only id, display name and phase.
     */
    private static GradeDefinition grade(String id, int phase) {
        return GradeDefinition.fromJson(JsonParser.parseString(
                "{\"id\": \"" + id + "\", \"displayName\": \"" + id + "\", \"phase\": " + phase + "}").getAsJsonObject());
    }

    @Test
    void aPlayersPhaseComesFromItsSyncedGradeAndAnyVipHasEveryCosmeticPhase() {
        ClientRankData.reset();
        ClientRankData.setGrades(List.of(grade("mousse", 1), grade("capitaine", 4)));
        UUID known = UUID.randomUUID(), unknown = UUID.randomUUID(), stale = UUID.randomUUID();
        // The synced value is an index into the grade list: 1 selects capitaine (phase 4), while 2
        // falls outside the two grades.
        ClientRankData.setPlayerGrade(known, 1);
        ClientRankData.setPlayerGrade(stale, 2);

        assertEquals(4, ClientRankData.phaseOfPlayer(known));
        assertEquals(4, ClientRankData.cosmeticPhaseOfPlayer(known));
        assertEquals(0, ClientRankData.phaseOfPlayer(unknown));
        // An out-of-range index yields phase 0, like an unknown player.
        assertEquals(0, ClientRankData.phaseOfPlayer(stale));
        ClientRankData.setPlayerVipTier(unknown, VipTier.fromOrdinal(1));
        // A VIP tier raises only the cosmetic phase to 10; the real phase stays 0.
        assertEquals(10, ClientRankData.cosmeticPhaseOfPlayer(unknown));
        assertEquals(0, ClientRankData.phaseOfPlayer(unknown));
    }

    @Test
    void onlyTheRainbowMarkerResolvesToACyclingHueWhateverItsAlpha() {
        // The marker counts with or without a full alpha byte.
        for (int marker : new int[]{0xFF6AD5, 0xFFFF6AD5}) {
            int rgb = ClientRankData.resolveRainbow(marker);
            assertNotEquals(marker, rgb);
            // Full value: the brightest channel is at 255.
            assertEquals(255, Math.max((rgb >> 16) & 0xFF, Math.max((rgb >> 8) & 0xFF, rgb & 0xFF)), Integer.toHexString(rgb));
        }
        // A neighbouring colour and an unrelated colour with partial alpha pass through unchanged.
        assertEquals(0xFF6AD4, ClientRankData.resolveRainbow(0xFF6AD4));
        assertEquals(0x80123456, ClientRankData.resolveRainbow(0x80123456));
    }

    @Test
    void eachHudTabOpensItsPageAndRGoesToTheNextOne(@TempDir Path dir) throws Exception {
        String[] titles = {"Grade 1 / 30", "COSMETIQUES", "CLASSEMENT DES RANGS", "REPUTATION & VALIDATION",
                "ANNUAIRE DES WARPS", "FAMILIERS", "CALENDRIER DES EVENEMENTS"};
        assertEquals(titles.length, Hud.TABS.length);
        List<String> lines = new java.util.ArrayList<>(List.of("join alice", "key key.ranks.open", "tick"));
        // Starting at 1 with a modulo clicks tabs 1 through 6, then tab 0, so each page opens
        // once.
        for (int i = 1; i <= Hud.TABS.length; i++) lines.addAll(List.of("click " + Hud.TABS[i % Hud.TABS.length], "tick", "screen"));
        // Pressing the open key repeatedly should cycle the pages in the same order.
        for (int i = 1; i <= Hud.TABS.length; i++) lines.addAll(List.of("key key.ranks.open", "tick", "screen"));
        lines.add("stop");

        String out = HostRun.run(dir.resolve("world"), lines.toArray(String[]::new));

        // `at` only moves forward, so the titles must appear in sequence, twice over.
        int at = 0;
        for (int round = 0; round < 2; round++) {
            for (int i = 1; i <= Hud.TABS.length; i++) {
                int next = out.indexOf(titles[i % titles.length], at);
                assertTrue(next > at, "page " + Hud.TABS[i % titles.length] + " in round " + round + ":\n" + out.substring(at));
                at = next;
            }
        }
    }
}
