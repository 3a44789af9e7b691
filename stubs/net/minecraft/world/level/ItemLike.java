/* Stand-in of the game API: anything that names an item (an item, a block, a holder of either). */
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
