/*
 * Runs the server through Main.run with a BufferedReader over the script instead of HostRun, so
 * that one script line can also trigger a client action. When the reader reaches the marker line,
 * it sends a LikePlayerPacket carrying alice's own UUID, the like the screen itself never offers.
 * System.out is swapped for an in-memory buffer during the run and restored afterwards, and the
 * captured text is echoed and checked. On the rankings screen alice likes bob and carol until her
 * daily quota of 5 runs out, then the self-like is refused.
 */
package com.solvinix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import com.solvinix.network.LikePlayerPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.server.Main;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rankings screen: the ranking, the online list, the grade counts, and likes within the daily quota. */
class RanksTopScreenTest {

    @Test
    void likesCountUntilTheDailyQuotaAndASelfLikeIsRefused(@TempDir Path dir) throws Exception {
        // The script is joined into one newline-separated string for the reader, and the "#" line
        // marks where the self-like is sent.
        String lines = String.join("\n",
                "join alice", "join bob", "join carol",
                "/rank admin set bob batisseur",
                "as alice /rank", "tick", "click Classement", "tick", "screen",
                "click ♡", "tick", "click ♡", "tick",
                "click ♥", "click ♥", "click ♥", "click ♥", "tick",
                "# alice's client sends a like for herself",
                "tick", "click ♥ Likes", "screen",
                "stop");
        // The screen offers no heart on one's own row, so the self-like is sent as the client would.
        BufferedReader in = new BufferedReader(new StringReader(lines)) {
            @Override
            public String readLine() throws IOException {
                // The line is still returned unchanged, so the script sees the marker line as it
                // would without the override.
                String line = super.readLine();
                // The check runs when the line is read, so the packet goes out at that point in
                // the script, after the tick before it.
                if (line != null && line.startsWith("# alice's client")) {
                    PacketDistributor.sendToServer(new LikePlayerPacket(Minecraft.getInstance().player.getUUID()));
                }
                return line;
            }
        };
        // The original stream is kept so that it can be restored and the captured text echoed to
        // it.
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The replacement stream flushes on each line and encodes UTF-8, so the buffer decodes the
        // heart and symbol characters intact.
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            Main.run(in, dir.resolve("world"));
        } finally {
            System.setOut(old);
        }
        String out = buf.toString(StandardCharsets.UTF_8);
        // The captured output is printed to the real stream so that it still appears in the test
        // log.
        old.print(out);

        assertTrue(out.contains("CLASSEMENT DES RANGS\n3 joueurs classes\n♥ Likes restants aujourd'hui : 5 / 5"), out);
        // bob ranks first as a Batisseur, ahead of the two Naufrage players, and alice's own row
        // shows "(vous)" where the others show a heart.
        assertTrue(out.contains("★ MEILLEURS JOUEURS\n#1\nbob\n♡\nBatisseur\n#2\nalice\n(vous)\nNaufrage\n#3\ncarol\n♡\nNaufrage"), out);
        assertTrue(out.contains("🟢 CONNECTES — clique ♥ pour aimer\nalice\n(vous)\nNaufrage\nbob\n♡\nBatisseur\ncarol\n♡\nNaufrage"), out);
        assertTrue(out.contains("⚒ REPARTITION PAR GRADE\nBatisseur\n1\nNaufrage\n2"), out);
        assertTrue(out.contains("[bob] [Ranks] alice t'a aime ♥ (1)"), out);
        assertTrue(out.contains("[carol] [Ranks] alice t'a aime ♥ (1)"), out);
        // The clicks give bob 1 like, carol 1, then bob 2, 3 and 4, which makes five likes in all,
        // so the fourth ♥ click hits the quota.
        assertTrue(out.contains("[alice] [Ranks] Tu as aime bob ♥ (4)"), out);
        // The quota is reached on that fourth ♥ click, so no fifth like for bob is recorded, as
        // the next check confirms.
        assertTrue(out.contains("[alice] [Ranks] Limite de 5 likes atteinte pour aujourd'hui."), out);
        assertTrue(!out.contains("Tu as aime bob ♥ (5)"), out);
        // This is the reply to the packet sent at the marker line.
        assertTrue(out.contains("[alice] [Ranks] Tu ne peux pas t'aimer toi-meme."), out);
        // The likes tab ranks by likes, and the quota line follows the likes given.
        assertTrue(out.contains("♥ Likes restants aujourd'hui : 0 / 5"), out);
        // The likes tab orders players by likes received: bob 4, carol 1, alice 0.
        assertTrue(out.contains("♥ LES PLUS APPRECIES\n#1\nbob\n♥\n♥ 4\n#2\ncarol\n♥\n♥ 1\n#3\nalice\n(vous)\n♥ 0"), out);
    }
}
