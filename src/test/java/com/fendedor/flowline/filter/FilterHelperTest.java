package com.fendedor.flowline.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fendedor.flowline.GameServer;
import com.fendedor.flowline.pipe.PipeType;

import java.util.BitSet;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Suggestions and previews of rules on the game's items, tags and mods. */
class FilterHelperTest {
    static {
        GameServer.get(); // the item tags come with the game
    }

    @Test
    void anIronPickaxeSuggestsItsIdItsNarrowestTagsAndItsMod() {
        List<String> labels = RuleSuggestions.of(PipeType.ITEM, new ItemStack(Items.IRON_PICKAXE), tag -> tag.getPath().length())
                .stream().map(s -> s.kind() + " " + s.label()).toList();
        assertEquals(List.of("ITEM minecraft:iron_pickaxe", "TAG pickaxes", "TAG mining", "MOD minecraft"), labels);
    }

    @Test
    void aTagRulePreviewMarksTheStacksInTheTag() {
        FilterEntry gems = new FilterEntry(Optional.empty(), List.of("c:gems"), false, Optional.empty(), false, false);
        BitSet bits = RulePreview.matching(PipeType.ITEM, gems,
                List.of(new ItemStack(Items.DIAMOND), new ItemStack(Items.IRON_PICKAXE), new ItemStack(Items.EMERALD)));
        assertEquals(BitSet.valueOf(new long[] {0b101}), bits);
    }
}
