// Stand-in for net.minecraft.nbt.NbtIo, the part the mod calls (see README: stubs/).
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip-compressed binary tag files. Each tag is its type id then its payload; strings are an int
 * length and UTF-8 bytes; a compound is (id, name, payload)* ended by id 0; a list is the element id,
 * a count and the payloads.
 */
public final class NbtIo {
    private NbtIo() {}

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                new GZIPOutputStream(Files.newOutputStream(file))))) {
            out.writeByte(Tag.TAG_COMPOUND);
            writeString(out, "");
            writePayload(out, tag);
        }
    }

    public static CompoundTag readCompressed(Path file, NbtAccounter accounter) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(
                new GZIPInputStream(Files.newInputStream(file))))) {
            if (in.readByte() != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a compound: " + file);
            readString(in);
            return (CompoundTag) readPayload(in, Tag.TAG_COMPOUND, 0);
        }
    }

    /**
     * Minecraft writes strings with DataOutput.writeUTF, which is a two-byte length and modified
     * UTF-8. This stub writes an int length and standard UTF-8 bytes, so its files do not match
     * Minecraft's format.
     */
    private static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
    }

    private static String readString(DataInputStream in) throws IOException {
        int n = in.readInt();
        if (n < 0) throw new IOException("Bad string length " + n);
        return new String(in.readNBytes(n), StandardCharsets.UTF_8);
    }

    private static void writePayload(DataOutputStream out, Tag tag) throws IOException {
        switch (tag.getId()) {
            case Tag.TAG_BYTE -> out.writeByte(((NumericTag) tag).getAsNumber().byteValue());
            case Tag.TAG_SHORT -> out.writeShort(((NumericTag) tag).getAsNumber().shortValue());
            case Tag.TAG_INT -> out.writeInt(((NumericTag) tag).getAsNumber().intValue());
            case Tag.TAG_LONG -> out.writeLong(((NumericTag) tag).getAsNumber().longValue());
            case Tag.TAG_FLOAT -> out.writeFloat(((NumericTag) tag).getAsNumber().floatValue());
            case Tag.TAG_DOUBLE -> out.writeDouble(((NumericTag) tag).getAsNumber().doubleValue());
            case Tag.TAG_STRING -> writeString(out, tag.getAsString());
            case Tag.TAG_INT_ARRAY -> {
                int[] a = ((IntArrayTag) tag).getAsIntArray();
                out.writeInt(a.length);
                for (int v : a) out.writeInt(v);
            }
            case Tag.TAG_LIST -> {
                ListTag l = (ListTag) tag;
                out.writeByte(l.getElementType());
                out.writeInt(l.size());
                for (Tag t : l) writePayload(out, t);
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag c = (CompoundTag) tag;
                for (String k : c.getAllKeys()) {
                    Tag t = c.get(k);
                    out.writeByte(t.getId());
                    writeString(out, k);
                    writePayload(out, t);
                }
                out.writeByte(Tag.TAG_END);
            }
            // Minecraft can also write byte array (7) and long array (12) tags. Here they reach
            // this branch and throw.
            default -> throw new IOException("Cannot write tag type " + tag.getId());
        }
    }

    private static Tag readPayload(DataInputStream in, int id, int depth) throws IOException {
        if (depth > 512) throw new IOException("Tags nested too deep");
        switch (id) {
            case Tag.TAG_BYTE: return new NumericTag(id, in.readByte());
            case Tag.TAG_SHORT: return new NumericTag(id, in.readShort());
            case Tag.TAG_INT: return new NumericTag(id, in.readInt());
            case Tag.TAG_LONG: return new NumericTag(id, in.readLong());
            case Tag.TAG_FLOAT: return new NumericTag(id, in.readFloat());
            case Tag.TAG_DOUBLE: return new NumericTag(id, in.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(readString(in));
            case Tag.TAG_INT_ARRAY: {
                int n = in.readInt();
                if (n < 0) throw new IOException("Bad array length " + n);
                int[] a = new int[n];
                for (int i = 0; i < n; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LIST: {
                int type = in.readByte();
                int n = in.readInt();
                ListTag l = new ListTag();
                for (int i = 0; i < n; i++) l.add(readPayload(in, type, depth + 1));
                return l;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                int t;
                while ((t = in.readByte()) != Tag.TAG_END) {
                    String k = readString(in);
                    c.put(k, readPayload(in, t, depth + 1));
                }
                return c;
            }
            // Types 7 (byte array) and 12 (long array) land here and throw IOException, while
            // Minecraft reads both.
            default: throw new IOException("Unknown tag type " + id);
        }
    }
}
