// Stand-in for com.mojang.blaze3d.platform.InputConstants, the part the mod calls (see README: stubs/).
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

import org.lwjgl.glfw.GLFW;

/** Key codes, and the set of keys currently held down (kept by the host). */
public class InputConstants {
    public static final int KEY_ESCAPE = GLFW.GLFW_KEY_ESCAPE;
    public static final int KEY_R = GLFW.GLFW_KEY_R;

    public enum Type { KEYSYM }

    private static final Set<Integer> HELD = new HashSet<>();

    /** host: marks a key as held down or released. */
    public static void setKeyDown(int key, boolean down) {
        if (down) HELD.add(key); else HELD.remove(key);
    }

    /** host: whether a key is held down. */
    public static boolean isKeyDown(int key) {
        // The game asks GLFW for a key's state in a window; this reads the set the host keeps.
        return HELD.contains(key);
    }
}
