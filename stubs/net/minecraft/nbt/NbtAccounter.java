/* Stand-in of the game API: the size limit for reading NBT; only the unlimited one is used. */
package net.minecraft.nbt;

public final class NbtAccounter {
    private NbtAccounter() {
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter();
    }
}
