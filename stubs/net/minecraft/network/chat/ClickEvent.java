// Stand-in for net.minecraft.network.chat.ClickEvent, the part the mod calls (see README: stubs/).
package net.minecraft.network.chat;

import java.util.Objects;

public class ClickEvent {
    /**
     * Minecraft's Action also has OPEN_FILE, SUGGEST_COMMAND, CHANGE_PAGE and COPY_TO_CLIPBOARD.
     */
    public enum Action { OPEN_URL, RUN_COMMAND }

    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    public Action getAction() { return action; }

    public String getValue() { return value; }

    @Override public boolean equals(Object o) {
        return o instanceof ClickEvent c && c.action == action && Objects.equals(c.value, value);
    }
    @Override public int hashCode() { return Objects.hash(action, value); }
    @Override public String toString() { return "ClickEvent{" + action + ", " + value + "}"; }
}
