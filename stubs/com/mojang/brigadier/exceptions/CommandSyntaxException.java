// Stand-in for com.mojang.brigadier.exceptions.CommandSyntaxException, the part the mod calls (see README: stubs/).
package com.mojang.brigadier.exceptions;

/** A parse or command error: the plain message, plus the typed line and the position when known. */
public class CommandSyntaxException extends Exception {
    private final String rawMessage;
    private final String input;
    private final int cursor;

    /** host: an error that belongs to no position of the line. */
    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    /** host: an error at position cursor of input. */
    public CommandSyntaxException(String message, String input, int cursor) {
        // Never records a stack trace; Brigadier records one unless ENABLE_STACK_TRACES is false.
        super(message, null, false, false);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message, then the position and the text just before it, e.g. "... at position 5: rank x<--[HERE]". */
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) return rawMessage;
        int at = Math.min(cursor, input.length());
        String before = input.substring(Math.max(0, at - 10), at);
        return rawMessage + " at position " + at + ": " + (at > 10 ? "..." : "") + before + "<--[HERE]";
    }

    /** host */
    public String getRawMessage() { return rawMessage; }

    /** host */
    public String getInput() { return input; }

    /** host */
    public int getCursor() { return cursor; }
}
