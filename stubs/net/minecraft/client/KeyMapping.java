// Stand-in for net.minecraft.client.KeyMapping, the part the mod calls (see README: stubs/).
package net.minecraft.client;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

/**
 * A named key binding (name, key code, category). Each press made at the console counts one
 * click, which consumeClick() takes back.
 */
public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final InputConstants.Type type;
    private final int keyCode;
    private final String category;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.type = type;
        this.keyCode = keyCode;
        this.category = category;
        ALL.put(name, this);
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    static KeyMapping byName(String name) {
        return ALL.get(name);
    }

    int keyCode() { return keyCode; }

    void click() { clickCount++; }
}
