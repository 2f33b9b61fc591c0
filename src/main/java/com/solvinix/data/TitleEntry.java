package com.solvinix.data;

/**
 * Immutable record representing a title definition.
 *
 * @param id          unique identifier
 * @param displayName display name
 * @param color       RGB color as an integer (e.g. 0xFF0000 for red)
 */
public record TitleEntry(String id, String displayName, int color) {

    /**
     * White, used when a title in titles.json has no "color" field.
     */
    public static final int DEFAULT_COLOR = 0xFFFFFF;
}
