/* Stand-in of the game API: an NBT long. */
package net.minecraft.nbt;

public record LongTag(long value) implements NumericTag {
    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }

    @Override
    public Number box() {
        return value;
    }

    @Override
    public LongTag copy() {
        return this;
    }
}
