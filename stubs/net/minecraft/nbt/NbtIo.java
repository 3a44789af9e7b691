/* Stand-in of the game API: writes and reads compounds in the binary NBT form (a type byte, a name, a payload). */
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {
    }

    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(10);
        out.writeUTF("");
        writePayload(tag, out);
    }

    public static CompoundTag read(DataInput in) throws IOException {
        byte type = in.readByte();
        if (type != 10) throw new IOException("Root tag must be a compound, got type " + type);
        in.readUTF();
        return (CompoundTag) readPayload(type, in);
    }

    /** A gzip-compressed file holding one compound. */
    public static CompoundTag readCompressed(Path file, NbtAccounter accounter) throws IOException {
        // The accounter is ignored, so no limit is applied; the game's unlimited accounter still
        // caps nesting depth.
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(file))))) {
            return read(in);
        }
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(file))))) {
            write(tag, out);
        }
    }

    /**
     * Only these eight tag types exist here; the game's format also has short, float, byte array
     * and int array tags, which reading and writing reject in this stub.
     */
    private static byte id(Tag tag) {
        return switch (tag) {
            case ByteTag t -> 1;
            case IntTag t -> 3;
            case LongTag t -> 4;
            case DoubleTag t -> 6;
            case StringTag t -> 8;
            case ListTag t -> 9;
            case CompoundTag t -> 10;
            case LongArrayTag t -> 12;
            default -> throw new IllegalArgumentException("Unknown tag " + tag);
        };
    }

    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        switch (tag) {
            case ByteTag t -> out.writeByte(t.value());
            case IntTag t -> out.writeInt(t.value());
            case LongTag t -> out.writeLong(t.value());
            case DoubleTag t -> out.writeDouble(t.value());
            case StringTag t -> out.writeUTF(t.value());
            case ListTag t -> {
                out.writeByte(t.isEmpty() ? 0 : id(t.get(0)));
                out.writeInt(t.size());
                for (Tag e : t) writePayload(e, out);
            }
            case CompoundTag t -> {
                for (String key : t.keySet()) {
                    Tag e = t.get(key);
                    out.writeByte(id(e));
                    out.writeUTF(key);
                    writePayload(e, out);
                }
                out.writeByte(0);
            }
            case LongArrayTag t -> {
                long[] data = t.getAsLongArray();
                out.writeInt(data.length);
                for (long l : data) out.writeLong(l);
            }
            default -> throw new IllegalArgumentException("Unknown tag " + tag);
        }
    }

    private static Tag readPayload(byte type, DataInput in) throws IOException {
        switch (type) {
            case 1: return ByteTag.valueOf(in.readByte());
            case 3: return IntTag.valueOf(in.readInt());
            case 4: return LongTag.valueOf(in.readLong());
            case 6: return DoubleTag.valueOf(in.readDouble());
            case 8: return StringTag.valueOf(in.readUTF());
            case 9: {
                byte element = in.readByte();
                int size = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) list.add(readPayload(element, in));
                return list;
            }
            case 10: {
                CompoundTag tag = new CompoundTag();
                for (byte t = in.readByte(); t != 0; t = in.readByte()) {
                    String key = in.readUTF();
                    tag.put(key, readPayload(t, in));
                }
                return tag;
            }
            case 12: {
                long[] data = new long[in.readInt()];
                for (int i = 0; i < data.length; i++) data[i] = in.readLong();
                return new LongArrayTag(data);
            }
            default: throw new IOException("Unknown tag type " + type);
        }
    }
}
