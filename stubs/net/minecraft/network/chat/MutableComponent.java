// Stand-in for net.minecraft.network.chat.MutableComponent, the part the mod calls (see README: stubs/).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text) { this.text = text; }

    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?s");

    /**
     * Unlike Minecraft, which looks the key up in the loaded language, this stub uses the key
     * itself as the pattern, so key "a %s" with the argument "b" gives "a b".
     */
    static String translate(String key, Object[] args) {
        if (key == null) return "null";
        if (args == null || args.length == 0) return key;
        Matcher m = ARG.matcher(key);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        boolean any = false;
        while (m.find()) {
            int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            m.appendReplacement(sb, Matcher.quoteReplacement(i >= 0 && i < args.length ? argText(args[i]) : ""));
            any = true;
        }
        m.appendTail(sb);
        // With no placeholder in the key, the arguments are appended after spaces, so key k with
        // args x and y gives "k x y"; Minecraft shows no unused arguments.
        if (!any) for (Object a : args) sb.append(' ').append(argText(a));
        return sb.toString();
    }

    private static String argText(Object a) {
        return a instanceof FormattedText f ? f.getString() : String.valueOf(a);
    }

    /** host: this component's own text, without its siblings. */
    public String getText() { return text; }

    @Override public Style getStyle() { return style; }

    @Override public List<Component> getSiblings() { return siblings; }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(text);
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text);
        c.style = style;
        for (Component s : siblings) c.siblings.add(s.copy());
        return c;
    }

    public MutableComponent append(Component c) {
        siblings.add(c);
        return this;
    }

    public MutableComponent setStyle(Style s) {
        this.style = s == null ? Style.EMPTY : s;
        return this;
    }

    /** The given style's set parts override this component's style. */
    public MutableComponent withStyle(Style s) { return setStyle(s == null ? style : s.applyTo(style)); }

    public MutableComponent withStyle(UnaryOperator<Style> f) { return setStyle(f.apply(style)); }

    public MutableComponent withStyle(ChatFormatting... formats) {
        Style s = style;
        for (ChatFormatting f : formats) s = s.applyFormat(f);
        return setStyle(s);
    }

    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent m && m.text.equals(text) && m.style.equals(style) && m.siblings.equals(siblings);
    }

    @Override public int hashCode() { return java.util.Objects.hash(text, style, siblings); }

    @Override public String toString() { return getString(); }
}
