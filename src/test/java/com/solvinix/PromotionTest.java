/*
 * Writes a three-grade grades.json, a rewards.json giving echoue a reward command, and a config
 * holding the URL of a local Discord webhook listener, a 20-tick promotion check interval and a
 * mentor reward command. bob picks alice as his mentor and breaks blocks, while manual and
 * periodic checks run between scripted ticks. The checks show that promotion waits for the second
 * block and for the next periodic check. They also cover the reward and mentor commands, the
 * broadcast being printed three times, and one webhook post naming bob.
 */
package com.solvinix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PromotionTest {

    @Test
    void breakingBlocksPromotesWithRewardMentorAndDiscordPost(@TempDir Path dir) throws Exception {
        Path world = dir.resolve("world");
        // The try-with-resources block keeps the listener open through the run and the assertions
        // and closes it at the end.
        try (DiscordListener discord = new DiscordListener()) {
            // Three grades; the second asks one login day and two broken blocks.
            Path ranks = Files.createDirectories(world.resolve("ranks"));
            Files.writeString(ranks.resolve("grades.json"), "[" + grade("naufrage", "Naufrage", 0, 0) + ","
                    + grade("echoue", "Echoue", 1, 2) + "," + grade("rescape", "Rescape", 2, 400) + "]");
            // {player} is replaced by the promoted player, so bob gains 10 login days when he
            // reaches echoue.
            Files.writeString(ranks.resolve("rewards.json"), "{\"echoue\":[\"rank admin adddays {player} 10\"]}");
            // {mentor} is replaced by bob's mentor, so alice gains 3 login days when bob is
            // promoted.
            Files.writeString(ranks.resolve("config.json"), "{\"discordWebhookUrl\":\"" + discord.url() + "\","
                    + "\"promotionCheckIntervalTicks\":20,\"mentorRewardCommand\":\"rank admin adddays {mentor} 3\"}");

            // After the second block, the 19 ticks stop one short of the next 20-tick check, so
            // bob's info still shows Naufrage. The single tick after them reaches the check and
            // promotes him.
            String out = HostRun.run(world,
                    "join alice op", "join bob",
                    "/rank admin set alice rescape",
                    "as bob /rank mentor set alice",
                    "break bob",
                    "as bob /rank check",
                    "tick 20",
                    "break bob",
                    "tick 19",
                    "as bob /rank info",
                    "tick 1",
                    "as bob /rank info",
                    "as alice /rank info",
                    "stop");

            // One block of two: neither the check nor the periodic tick promotes.
            assertTrue(out.contains("[bob] No promotion available yet."), out);
            assertTrue(out.contains("[bob] === Rank Info: bob ===\nGrade: Naufrage (1/3)"), out);
            // The second block, at the next periodic check (20 ticks): promotion, broadcast and reward.
            assertTrue(out.contains("[alice]     bob : Naufrage ➜ Echoue"), out);
            assertTrue(out.contains("Grade: Echoue (2/3)"), out);
            // 11 is the one day logged during the run plus the 10 days from the echoue reward, and
            // 2 is echoue's requirement.
            assertTrue(out.contains("Distinct Login Days: 11 / 2"), out);
            assertTrue(out.contains("[alice] [Ranks] Votre filleul bob a ete promu Echoue"), out);
            // alice's 4 days are her one real day plus the 3 days from the mentor reward.
            assertTrue(out.contains("[alice] === Rank Info: alice ===\nGrade: Rescape (3/3)\n  Active Playtime (min): 0\n  Distinct Login Days: 4\n"), out);
            // Broadcast to the console and both players, once.
            assertEquals(3, out.split("P R O M O T I O N", -1).length - 1, out);
            // await waits for a posted body containing Naufrage, since the webhook post may arrive
            // after the run returns.
            assertTrue(discord.await("Naufrage"), discord.bodies.toString());
            assertTrue(discord.bodies.get(0).contains("\"username\":\"bob\""), discord.bodies.toString());
        }
    }

    /**
     * Every grade built here is phase 1 with a fixed colour. Only loginDays and blocksBroken vary,
     * and they fill the grade's two requirement fields.
     */
    private static String grade(String id, String name, int loginDays, int blocksBroken) {
        return "{\"id\":\"" + id + "\",\"displayName\":\"" + name + "\",\"phase\":1,\"color\":\"0x888888\","
                + "\"distinctLoginDays\":" + loginDays + ",\"blocksBroken\":" + blocksBroken + "}";
    }
}
