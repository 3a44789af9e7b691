/*
 * The upgrade card item, one per UpgradeType, registered by ModItems. typeOf reads the type off a
 * stack; SideUpgrades, PipeBlock and CurvedEnd use it to check and count the cards in upgrade
 * slots.
 */
package com.fendedor.flowline.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** An upgrade card of one {@link UpgradeType}, installed in a pipe side's upgrade slots. */
public class UpgradeItem extends Item {
    private final UpgradeType type;

    public UpgradeItem(UpgradeType type, Item.Properties properties) {
        super(properties);
        this.type = type;
    }

    /** The upgrade a stack holds, or null for anything else. */
    public static @Nullable UpgradeType typeOf(ItemStack stack) {
        return stack.getItem() instanceof UpgradeItem upgrade ? upgrade.type : null;
    }
}
