// Stand-in for net.minecraft.nbt.TagParser, the part the mod calls (see README: stubs/).
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the text that Tag.toString() writes: {key:value,...}, [a,b,...], [I;1,2], "string" or 'string',
 * numbers with the suffixes b s L f d (none: int, or double when it has a point or exponent), true/false
 * as bytes, and other bare words as strings. A syntax error throws IllegalArgumentException.
 */
public final class TagParser {
    private final String s;
    private int pos;

    private TagParser(String s) { this.s = s; }

    /**
     * On bad input Minecraft's parseTag throws CommandSyntaxException. This one throws
     * IllegalArgumentException instead.
     */
    public static CompoundTag parseTag(String text) {
        TagParser p = new TagParser(text);
        p.skipWs();
        Tag t = p.readValue(0);
        p.skipWs();
        if (p.pos < p.s.length()) throw p.error("Unexpected trailing data");
        if (!(t instanceof CompoundTag c)) throw p.error("Expected a compound tag");
        return c;
    }

    private IllegalArgumentException error(String msg) {
        int from = Math.max(0, pos - 20);
        return new IllegalArgumentException(msg + " at position " + pos + ": ..." + s.substring(from, Math.min(s.length(), pos)) + "<--[HERE]");
    }

    private void skipWs() {
        while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
    }

    private boolean peek(char c) { return pos < s.length() && s.charAt(pos) == c; }

    private void expect(char c) {
        skipWs();
        if (!peek(c)) throw error("Expected '" + c + "'");
        pos++;
    }

    private static boolean bareChar(char c) {
        return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private Tag readValue(int depth) {
        if (depth > 512) throw error("Tags nested too deep");
        skipWs();
        if (pos >= s.length()) throw error("Expected a value");
        char c = s.charAt(pos);
        if (c == '{') return readCompound(depth);
        if (c == '[') return readList(depth);
        if (c == '"' || c == '\'') return StringTag.valueOf(readQuoted());
        return bareValue(readBare());
    }

    private String readQuoted() {
        char q = s.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (pos < s.length()) {
            char c = s.charAt(pos++);
            if (c == '\\') {
                if (pos >= s.length()) break;
                sb.append(s.charAt(pos++));
            } else if (c == q) {
                return sb.toString();
            } else {
                sb.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    private String readBare() {
        int start = pos;
        while (pos < s.length() && bareChar(s.charAt(pos))) pos++;
        if (pos == start) throw error("Expected a value");
        return s.substring(start, pos);
    }

    private static Tag bareValue(String w) {
        if (w.equals("true")) return new NumericTag(Tag.TAG_BYTE, (byte) 1);
        if (w.equals("false")) return new NumericTag(Tag.TAG_BYTE, (byte) 0);
        if (!w.isEmpty() && (Character.isDigit(w.charAt(0)) || w.charAt(0) == '-' || w.charAt(0) == '+' || w.charAt(0) == '.')) {
            char last = Character.toLowerCase(w.charAt(w.length() - 1));
            String body = w.substring(0, w.length() - 1);
            try {
                switch (last) {
                    case 'b': return new NumericTag(Tag.TAG_BYTE, Byte.parseByte(body));
                    case 's': return new NumericTag(Tag.TAG_SHORT, Short.parseShort(body));
                    case 'l': return new NumericTag(Tag.TAG_LONG, Long.parseLong(body));
                    case 'f': return new NumericTag(Tag.TAG_FLOAT, Float.parseFloat(body));
                    case 'd': return new NumericTag(Tag.TAG_DOUBLE, Double.parseDouble(body));
                    default:
                        if (w.matches("[-+]?\\d+")) return new NumericTag(Tag.TAG_INT, Integer.parseInt(w));
                        if (w.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?"))
                            return new NumericTag(Tag.TAG_DOUBLE, Double.parseDouble(w));
                }
            } catch (NumberFormatException ignored) {
                // not a number after all: a bare string
            }
        }
        return StringTag.valueOf(w);
    }

    private CompoundTag readCompound(int depth) {
        pos++; // {
        CompoundTag c = new CompoundTag();
        skipWs();
        if (peek('}')) { pos++; return c; }
        while (true) {
            skipWs();
            if (pos >= s.length()) throw error("Expected a key");
            String key = peek('"') || peek('\'') ? readQuoted() : readBare();
            expect(':');
            c.put(key, readValue(depth + 1));
            skipWs();
            if (peek(',')) { pos++; continue; }
            expect('}');
            return c;
        }
    }

    private Tag readList(int depth) {
        pos++; // [
        skipWs();
        // Only the I; prefix is treated as an array. Minecraft also parses [B;...] and [L;...],
        // but here the B or L is read as a bare string and the parse fails at the ';'.
        if (s.startsWith("I;", pos)) {
            pos += 2;
            List<Integer> values = new ArrayList<>();
            skipWs();
            if (peek(']')) { pos++; return new IntArrayTag(new int[0]); }
            while (true) {
                skipWs();
                String w = readBare();
                try {
                    values.add(Integer.parseInt(w));
                } catch (NumberFormatException e) {
                    throw error("Expected an int");
                }
                skipWs();
                if (peek(',')) { pos++; continue; }
                expect(']');
                int[] a = new int[values.size()];
                for (int i = 0; i < a.length; i++) a[i] = values.get(i);
                return new IntArrayTag(a);
            }
        }
        ListTag l = new ListTag();
        if (peek(']')) { pos++; return l; }
        while (true) {
            Tag t = readValue(depth + 1);
            try {
                l.add(t);
            } catch (UnsupportedOperationException e) {
                throw error("Mixed tag types in a list");
            }
            skipWs();
            if (peek(',')) { pos++; continue; }
            expect(']');
            return l;
        }
    }
}
