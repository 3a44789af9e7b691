/*
 * Registers the mod's items in the register FlowlineMod adds to the mod bus: a block item per pipe
 * block, the wrench (stacks to 1), the filter card and an upgrade card per UpgradeType named
 * "<type>_upgrade". CHEMICAL_PIPE stays null; upgrade looks up a type's card.
 */
package com.fendedor.flowline.registry;

import com.fendedor.flowline.item.FilterCardItem;
import com.fendedor.flowline.item.UpgradeItem;
import com.fendedor.flowline.item.UpgradeType;
import com.fendedor.flowline.item.WrenchItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The pipe items, which place the pipe blocks, the wrench, the upgrade cards and the filter card. */
public final class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("flowline");

    public static final DeferredItem<BlockItem> ITEM_PIPE = ITEMS.registerSimpleBlockItem(ModBlocks.ITEM_PIPE);
    public static final DeferredItem<BlockItem> FLUID_PIPE = ITEMS.registerSimpleBlockItem(ModBlocks.FLUID_PIPE);
    public static final DeferredItem<BlockItem> ENERGY_PIPE = ITEMS.registerSimpleBlockItem(ModBlocks.ENERGY_PIPE);
    public static final DeferredItem<BlockItem> UNIVERSAL_PIPE = ITEMS.registerSimpleBlockItem(ModBlocks.UNIVERSAL_PIPE);
    /** Chemicals need Mekanism, which is not here: no chemical pipe. */
    public static final DeferredItem<BlockItem> CHEMICAL_PIPE = null;

    public static final DeferredItem<WrenchItem> WRENCH = ITEMS.registerItem("wrench", p -> new WrenchItem(p.stacksTo(1)));
    public static final DeferredItem<FilterCardItem> FILTER_CARD = ITEMS.registerItem("filter_card", FilterCardItem::new);

    /** One card per upgrade type, in the type's order. */
    public static final List<DeferredItem<UpgradeItem>> UPGRADES = new ArrayList<>();

    static {
        for (UpgradeType type : UpgradeType.values()) {
            UPGRADES.add(ITEMS.registerItem(type.name().toLowerCase(Locale.ROOT) + "_upgrade",
                    properties -> new UpgradeItem(type, properties)));
        }
    }

    public static final DeferredItem<UpgradeItem> SPEED_UPGRADE = UPGRADES.get(UpgradeType.SPEED.ordinal());
    public static final DeferredItem<UpgradeItem> STACK_UPGRADE = UPGRADES.get(UpgradeType.STACK.ordinal());
    public static final DeferredItem<UpgradeItem> DUAL_UPGRADE = UPGRADES.get(UpgradeType.DUAL.ordinal());

    private ModItems() {}

    public static Item upgrade(UpgradeType type) {
        return UPGRADES.get(type.ordinal()).get();
    }
}
