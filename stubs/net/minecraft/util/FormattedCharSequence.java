// Stand-in for net.minecraft.util.FormattedCharSequence, the part the mod calls (see README: stubs/).
package net.minecraft.util;

public interface FormattedCharSequence {
}
