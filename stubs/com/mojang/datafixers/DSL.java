/* Stand-in of DataFixerUpper's DSL: only the name of a kind of data to fix. */
package com.mojang.datafixers;

public interface DSL {
    interface TypeReference {
        String typeName();
    }
}
