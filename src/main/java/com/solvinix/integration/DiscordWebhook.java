package com.solvinix.integration;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solvinix.Ranks;
import com.solvinix.config.GradeDefinition;
import com.solvinix.data.StaffRank;
import com.solvinix.data.VipTier;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

/**
 * Posts messages to the configured Discord webhook, with helpers for ANSI-coloured
 * rank prefixes. Requests are asynchronous; failures are logged as warnings, never thrown.
 */
public class DiscordWebhook {

    private static final Gson GSON = new Gson();
    private static final HttpClient CLIENT = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(5))
        .build();

    // Discord renders ```ansi blocks with the basic 8-colour SGR palette only, so colours
    // are mapped onto it by hue.
    public static final int ANSI_GREEN = 32;
    public static final int ANSI_RED   = 31;

    /**
     * Maps an RGB colour to the ANSI SGR foreground code whose hue lies nearest.
     * Dark colours map to black, low-saturation colours to black or white.
     */
    public static int rgbToAnsi(int rgb) {
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        int max = Math.max(r, Math.max(g, b));
        int min = Math.min(r, Math.min(g, b));
        int delta = max - min;

        // Too dark to tell hues apart → plain black.
        if (max < 50) return 30;
        // Grey (low saturation) → black, or white if bright.
        if (delta < 30) return max > 180 ? 37 : 30;

        double h;
        // Standard HSV hue, in degrees, computed from whichever channel is largest.
        if (max == r)      h = 60.0 * ((double) (g - b) / delta);
        else if (max == g) h = 60.0 * (2.0 + (double) (b - r) / delta);
        else               h = 60.0 * (4.0 + (double) (r - g) / delta);
        if (h < 0) h += 360.0;

        // The red band wraps around 0°, so it covers hue values below 15 and from 340 upward.
        if (h < 15 || h >= 340) return ANSI_RED;   // red
        if (h < 70)  return 33;              // yellow
        if (h < 165) return ANSI_GREEN;      // green
        if (h < 200) return 36;              // cyan
        if (h < 260) return 34;              // blue
        return 35;                           // magenta
    }

    /** Builds an ANSI SGR escape sequence around {@code text}. */
    public static String ansi(int code, boolean bold, String text) {
        return "\u001b[" + (bold ? "1;" : "") + code + "m" + text + "\u001b[0m";
    }

    /**
     * Builds a coloured, bold rank prefix from the player's staff rank and VIP tier
     * (each only if present) followed by the grade, for use inside a ```ansi block.
     */
    public static String formatRankPrefix(StaffRank staff, VipTier vip, GradeDefinition grade) {
        StringBuilder sb = new StringBuilder();
        if (staff != StaffRank.NONE) {
            sb.append(ansi(rgbToAnsi(staff.getColor()), true, "[" + staff.getSymbol() + " " + staff.getDisplayName() + "]")).append(' ');
        }
        if (vip != VipTier.NONE) {
            sb.append(ansi(rgbToAnsi(vip.getColor()), true, "[" + vip.getSymbol() + " " + vip.getDisplayName() + "]")).append(' ');
        }
        sb.append(ansi(rgbToAnsi(grade.color()), true, "[" + grade.displayName() + "]"));
        return sb.toString();
    }

    /** Wraps text in a ```ansi code block. */
    public static String wrapAnsiBlock(String inner) {
        return "```ansi\n" + inner + "\n```";
    }

    public static String sanitizeMessage(String msg) {
        if (msg == null) return "";
        // Breaks up triple backticks so a message can't close the surrounding code block.
        return msg.replace("```", "'''");
    }

    public static String mcHeadsAvatar(String playerName) {
        return "https://mc-heads.net/avatar/" + playerName;
    }

    /**
     * Posts a Discord webhook message asynchronously and returns the in-flight future.
     * A null/blank configured URL or an invalid URL completes immediately with null;
     * request failures and HTTP statuses of 300 and above are logged as warnings.
     */
    public static java.util.concurrent.CompletableFuture<HttpResponse<Void>> send(
        String username, String avatarUrl, String content
    ) {
        String url = Ranks.getConfig() != null ? Ranks.getConfig().getDiscordWebhookUrl() : null;
        if (url == null || url.isBlank()) return java.util.concurrent.CompletableFuture.completedFuture(null);

        // Cuts content to 1997 characters plus "...", giving exactly 2000 characters.
        if (content.length() > 2000) {
            content = content.substring(0, 1997) + "...";
        }

        JsonObject payload = new JsonObject();
        if (username != null && !username.isBlank()) payload.addProperty("username", username);
        if (avatarUrl != null && !avatarUrl.isBlank()) payload.addProperty("avatar_url", avatarUrl);
        payload.addProperty("content", content);

        JsonObject allowedMentions = new JsonObject();
        // An empty parse list stops Discord from turning @everyone, roles or users in the content
        // into pings.
        allowedMentions.add("parse", new JsonArray());
        payload.add("allowed_mentions", allowedMentions);

        HttpRequest req;
        try {
            req = HttpRequest.newBuilder()
                .uri(URI.create(url))
                .header("Content-Type", "application/json")
                .timeout(Duration.ofSeconds(10))
                .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(payload), StandardCharsets.UTF_8))
                .build();
        } catch (IllegalArgumentException e) {
            Ranks.LOGGER.warn("Invalid Discord webhook URL: {}", e.getMessage());
            return java.util.concurrent.CompletableFuture.completedFuture(null);
        }

        return CLIENT.sendAsync(req, HttpResponse.BodyHandlers.discarding())
            .whenComplete((resp, err) -> {
                if (err != null) {
                    Ranks.LOGGER.warn("Discord webhook request failed: {}", err.getMessage());
                } else if (resp != null && resp.statusCode() >= 300) {
                    Ranks.LOGGER.warn("Discord webhook returned status {}", resp.statusCode());
                }
            });
    }
}
