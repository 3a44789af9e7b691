/*
 * Checks the creative tab after the client has joined through Play. The expected list is the four
 * pipe items, the wrench, every upgrade card in UPGRADES order, then the filter card.
 */
package com.fendedor.flowline.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fendedor.flowline.registry.ModCreativeTabs;
import com.fendedor.flowline.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredItem;

import org.junit.jupiter.api.Test;

/** The mod's creative tab, as the client fills it when it joins. */
class CreativeTabTest {
    @Test
    void theTabListsThePipesTheWrenchTheUpgradesAndTheFilterCard() {
        try (Play play = new Play()) {
            List<DeferredItem<?>> expected = new ArrayList<>(List.of(ModItems.ITEM_PIPE, ModItems.FLUID_PIPE,
                    ModItems.ENERGY_PIPE, ModItems.UNIVERSAL_PIPE, ModItems.WRENCH));
            expected.addAll(ModItems.UPGRADES);
            expected.add(ModItems.FILTER_CARD);
            // Stacks are compared by item only, so counts play no part. The order and length must
            // match exactly, so an extra, missing or moved tab entry fails.
            assertEquals(expected.stream().map(DeferredItem::get).toList(),
                    ModCreativeTabs.MAIN.get().getDisplayItems().stream().map(ItemStack::getItem).toList());
        }
    }
}
