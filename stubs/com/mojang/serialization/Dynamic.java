/* Stand-in of DataFixerUpper's Dynamic: a serialized value together with its ops. */
package com.mojang.serialization;

public record Dynamic<T>(DynamicOps<T> ops, T value) {
    public T getValue() {
        return value;
    }
}
