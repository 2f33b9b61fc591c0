/*
 * Immutable description of one grade: an id, a display name, a phase, an RGB color and a minimum
 * for each tracked statistic. getThreshold maps a StatType to the matching minimum and converts
 * playtime from hours to minutes on the way. toJson and fromJson move the record to and from a
 * JSON object, filling defaults for absent keys. encode and decode write it to and read it from a
 * network buffer in one fixed field order.
 */
package com.solvinix.config;

import com.google.gson.JsonObject;
import com.solvinix.data.StatType;

import net.minecraft.network.RegistryFriendlyByteBuf;

/**
 * Thresholds are held in the units used by the config file. getThreshold is the only place one is
 * converted, and only playtime is.
 */
public record GradeDefinition(
        String id,
        String displayName,
        int phase,
        int color,
        long activePlaytimeHours,
        long distinctLoginDays,
        long blocksPlaced,
        long blocksBroken,
        long distanceTraveled,
        long mobKills,
        long itemsCrafted,
        long cropsHarvested,
        long moneyEarned,
        long moneySpent,
        long tradesCompleted,
        long uniqueChunksVisited,
        long votes
) {
    /**
     * Returns the minimum a player needs on the given stat for this grade. The switch expression
     * has no default branch, so a new StatType constant stops compilation until a case is added
     * here.
     */
    public long getThreshold(StatType type) {
        return switch (type) {
            // Playtime is configured in hours but compared in minutes: activePlaytimeHours = 5
            // gives 300.
            case ACTIVE_PLAYTIME_MINUTES -> activePlaytimeHours * 60;
            case DISTINCT_LOGIN_DAYS -> distinctLoginDays;
            case BLOCKS_PLACED -> blocksPlaced;
            case BLOCKS_BROKEN -> blocksBroken;
            case DISTANCE_TRAVELED -> distanceTraveled;
            case MOB_KILLS -> mobKills;
            case ITEMS_CRAFTED -> itemsCrafted;
            case CROPS_HARVESTED -> cropsHarvested;
            case MONEY_EARNED -> moneyEarned;
            case MONEY_SPENT -> moneySpent;
            case TRADES_COMPLETED -> tradesCompleted;
            case UNIQUE_CHUNKS_VISITED -> uniqueChunksVisited;
            case VOTES -> votes;
        };
    }

    public JsonObject toJson() {
        JsonObject obj = new JsonObject();
        obj.addProperty("id", id);
        obj.addProperty("displayName", displayName);
        obj.addProperty("phase", phase);
        // Writes the color as an uppercase hex string padded to six digits. For example, 8956416
        // becomes "0x88AA00", which fromJson parses back with radix 16.
        obj.addProperty("color", String.format("0x%06X", color));
        obj.addProperty("activePlaytimeHours", activePlaytimeHours);
        obj.addProperty("distinctLoginDays", distinctLoginDays);
        obj.addProperty("blocksPlaced", blocksPlaced);
        obj.addProperty("blocksBroken", blocksBroken);
        obj.addProperty("distanceTraveled", distanceTraveled);
        obj.addProperty("mobKills", mobKills);
        obj.addProperty("itemsCrafted", itemsCrafted);
        obj.addProperty("cropsHarvested", cropsHarvested);
        obj.addProperty("moneyEarned", moneyEarned);
        obj.addProperty("moneySpent", moneySpent);
        obj.addProperty("tradesCompleted", tradesCompleted);
        obj.addProperty("uniqueChunksVisited", uniqueChunksVisited);
        obj.addProperty("votes", votes);
        return obj;
    }

    public static GradeDefinition fromJson(JsonObject obj) {
        // A missing color falls back to 0x888888. A string without a 0x or 0X prefix is read as
        // decimal, so "8956416" and "0x88AA00" yield the same color.
        String colorStr = obj.has("color") ? obj.get("color").getAsString() : "0x888888";
        int color;
        if (colorStr.startsWith("0x") || colorStr.startsWith("0X")) {
            color = Integer.parseInt(colorStr.substring(2), 16);
        } else {
            color = Integer.parseInt(colorStr);
        }

        // id and displayName have no default: if either key is absent, obj.get returns null and
        // the call fails. A missing phase defaults to 1, and every missing threshold defaults to
        // 0.
        return new GradeDefinition(
                obj.get("id").getAsString(),
                obj.get("displayName").getAsString(),
                obj.has("phase") ? obj.get("phase").getAsInt() : 1,
                color,
                obj.has("activePlaytimeHours") ? obj.get("activePlaytimeHours").getAsLong() : 0,
                obj.has("distinctLoginDays") ? obj.get("distinctLoginDays").getAsLong() : 0,
                obj.has("blocksPlaced") ? obj.get("blocksPlaced").getAsLong() : 0,
                obj.has("blocksBroken") ? obj.get("blocksBroken").getAsLong() : 0,
                obj.has("distanceTraveled") ? obj.get("distanceTraveled").getAsLong() : 0,
                obj.has("mobKills") ? obj.get("mobKills").getAsLong() : 0,
                obj.has("itemsCrafted") ? obj.get("itemsCrafted").getAsLong() : 0,
                obj.has("cropsHarvested") ? obj.get("cropsHarvested").getAsLong() : 0,
                obj.has("moneyEarned") ? obj.get("moneyEarned").getAsLong() : 0,
                obj.has("moneySpent") ? obj.get("moneySpent").getAsLong() : 0,
                obj.has("tradesCompleted") ? obj.get("tradesCompleted").getAsLong() : 0,
                obj.has("uniqueChunksVisited") ? obj.get("uniqueChunksVisited").getAsLong() : 0,
                obj.has("votes") ? obj.get("votes").getAsLong() : 0
        );
    }

    /**
     * Fields are written in declaration order, with no keys or markers between them. decode must
     * read them back in exactly this order and with the same types, so any change to the fields
     * has to be made in both methods.
     */
    public void encode(RegistryFriendlyByteBuf buf) {
        buf.writeUtf(id);
        buf.writeUtf(displayName);
        buf.writeInt(phase);
        buf.writeInt(color);
        buf.writeLong(activePlaytimeHours);
        buf.writeLong(distinctLoginDays);
        buf.writeLong(blocksPlaced);
        buf.writeLong(blocksBroken);
        buf.writeLong(distanceTraveled);
        buf.writeLong(mobKills);
        buf.writeLong(itemsCrafted);
        buf.writeLong(cropsHarvested);
        buf.writeLong(moneyEarned);
        buf.writeLong(moneySpent);
        buf.writeLong(tradesCompleted);
        buf.writeLong(uniqueChunksVisited);
        buf.writeLong(votes);
    }

    /**
     * Mirrors encode. Java evaluates constructor arguments left to right, so each read lines up
     * with the record component written at the same position.
     */
    public static GradeDefinition decode(RegistryFriendlyByteBuf buf) {
        return new GradeDefinition(
                buf.readUtf(),
                buf.readUtf(),
                buf.readInt(),
                buf.readInt(),
                buf.readLong(),
                buf.readLong(),
                buf.readLong(),
                buf.readLong(),
                buf.readLong(),
                buf.readLong(),
                buf.readLong(),
                buf.readLong(),
                buf.readLong(),
                buf.readLong(),
                buf.readLong(),
                buf.readLong(),
                buf.readLong()
        );
    }
}
