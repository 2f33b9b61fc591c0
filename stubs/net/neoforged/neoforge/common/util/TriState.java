// Stand-in for net.neoforged.neoforge.common.util.TriState, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.common.util;

public enum TriState {
    TRUE,
    DEFAULT,
    FALSE
}
