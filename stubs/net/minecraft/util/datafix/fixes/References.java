/* Stand-in of the game API: the kinds of data the fixer knows; only item stacks here. */
package net.minecraft.util.datafix.fixes;

import com.mojang.datafixers.DSL;

public final class References {
    public static final DSL.TypeReference ITEM_STACK = () -> "item_stack";

    private References() {
    }
}
