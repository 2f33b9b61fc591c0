// Stand-in for net.minecraft.world.BossEvent, the part the mod calls (see README: stubs/).
package net.minecraft.world;

import java.util.UUID;

import net.minecraft.network.chat.Component;

/** A boss bar: its id, name, progress (0..1), color and overlay. */
public abstract class BossEvent {
    private final UUID id;
    protected Component name;
    protected float progress = 1.0f;
    protected BossBarColor color;
    protected BossBarOverlay overlay;

    public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    public UUID getId() { return id; }

    public Component getName() { return name; }

    public void setName(Component name) { this.name = name; }

    public float getProgress() { return progress; }

    public void setProgress(float progress) { this.progress = progress; }

    public BossBarColor getColor() { return color; }

    public void setColor(BossBarColor color) { this.color = color; }

    public BossBarOverlay getOverlay() { return overlay; }

    public void setOverlay(BossBarOverlay overlay) { this.overlay = overlay; }

    /**
     * PINK is absent and the order differs from the game's (PINK, BLUE, RED, GREEN, YELLOW,
     * PURPLE, WHITE), so ordinal() values differ.
     */
    public enum BossBarColor { BLUE, GREEN, PURPLE, RED, WHITE, YELLOW }

    /**
     * Only NOTCHED_10 here; the game also has PROGRESS, NOTCHED_6, NOTCHED_12 and NOTCHED_20.
     */
    public enum BossBarOverlay { NOTCHED_10 }
}
