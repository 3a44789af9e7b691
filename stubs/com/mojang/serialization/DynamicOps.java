/* Stand-in of the game API: DataFixerUpper's DynamicOps, the serialized form a codec works on (NbtOps here). */
package com.mojang.serialization;

public interface DynamicOps<T> {
}
