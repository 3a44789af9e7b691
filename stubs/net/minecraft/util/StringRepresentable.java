/* Stand-in of the game API: a value with a lowercase name used in block states and saves. */
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
