/* Stand-in of DataFixerUpper's DataFixer: brings data saved by an older game version up to date. */
package com.mojang.datafixers;

import com.mojang.serialization.Dynamic;

public interface DataFixer {
    <T> Dynamic<T> update(DSL.TypeReference type, Dynamic<T> input, int version, int newVersion);
}
