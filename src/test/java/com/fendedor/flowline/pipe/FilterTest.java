/*
 * Tests filter rules both in the world and directly through CompiledFilter. The world tests build
 * a one-pipe line and check moved counts. allows compiles a list of rules for item pipes and tests
 * a single stack. tags builds a rule that matches by any or all of a list of tags. The cases cover
 * matching by id, tag, mod name, shown name, durability and saved components, plus how deny rules
 * combine with allow rules.
 */
package com.fendedor.flowline.pipe;

import static com.fendedor.flowline.pipe.Rig.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendedor.flowline.GameServer;
import com.fendedor.flowline.filter.CompiledFilter;
import com.fendedor.flowline.filter.FilterEntry;
import com.fendedor.flowline.registry.ModBlocks;
import com.fendedor.flowline.registry.ModItems;
import com.fendedor.flowline.test.TestItems;
import com.fendedor.flowline.util.ComponentData;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Filter rules on extract and insert sides. */
class FilterTest {
    static {
        // Starting the game server first registers the mod's items and loads tags, which the
        // static rules below need.
        GameServer.get(); // the mod's items and the item tags come with the game
    }

    private static boolean allows(Item item, FilterEntry... rules) {
        // Rules are compiled for item pipes, and the stack tested is a single item of the given
        // kind.
        return CompiledFilter.compile(List.of(rules), PipeType.ITEM).allowsItem(new ItemStack(item));
    }

    private static FilterEntry tags(boolean all, String... tags) {
        // Only the tag list and the all flag are set; the other fields are empty or false.
        return new FilterEntry(Optional.empty(), List.of(tags), all, Optional.empty(), false, false);
    }

    @Test
    void anExtractSideWithAnAllowRuleMovesOnlyThatItem() {
        TestItems source = items(new ItemStack(Items.DIAMOND, 4), new ItemStack(Items.EMERALD, 4)), target = items();
        // The west side of the single pipe extracts, and its one allow rule lets only diamonds
        // through.
        line(ModBlocks.ITEM_PIPE, 1, source, target).side(Direction.WEST).setEntry(0, FilterEntry.ofItem("minecraft:diamond"));
        GameServer.tick(150);
        assertEquals(4, count(target, Items.DIAMOND));
        // The emeralds all stay in the source.
        assertEquals(4, count(source, Items.EMERALD));
    }

    @Test
    void rulesMatchByIdTagsModNameDurabilityAndComponents() {
        assertTrue(allows(Items.DIAMOND, FilterEntry.ofItem("minecraft:diamond")));
        assertFalse(allows(Items.EMERALD, FilterEntry.ofItem("minecraft:diamond")));
        // With all false, one matching tag is enough; emerald has c:gems/emerald.
        assertTrue(allows(Items.EMERALD, tags(false, "c:gems/diamond", "c:gems/emerald")), "any of the tags");
        assertTrue(allows(Items.DIAMOND, tags(true, "c:gems", "c:gems/diamond")), "all of the tags");
        // With all true, emerald fails because it lacks c:gems/diamond.
        assertFalse(allows(Items.EMERALD, tags(true, "c:gems", "c:gems/diamond")));
        // An entry starting with @ matches by mod name.
        assertTrue(allows(ModItems.DUAL_UPGRADE.get(), FilterEntry.ofItem("@flowline")));
        assertFalse(allows(Items.DIAMOND, FilterEntry.ofItem("@flowline")));
        assertFalse(allows(Items.DIAMOND, FilterEntry.ofItem("not a valid id!")), "a malformed id matches nothing");
        assertFalse(allows(Items.DIAMOND, tags(false, "not a tag!")));
        // An entry starting with ~ matches part of the shown name, in any case.
        assertTrue(allows(ModItems.DUAL_UPGRADE.get(), FilterEntry.ofItem("~dual up")), "the shown name, any case");
        assertFalse(allows(ModItems.STACK_UPGRADE.get(), FilterEntry.ofItem("~dual up")));
        ItemStack worn = new ItemStack(Items.IRON_PICKAXE);
        worn.set(DataComponents.DAMAGE, 200);
        // An iron pickaxe has 250 durability, so 200 damage leaves 50, or 20%. That is within the
        // 25 after the % sign.
        FilterEntry wornOut = FilterEntry.ofItem("%25");
        assertTrue(CompiledFilter.compile(List.of(wornOut), PipeType.ITEM).allowsItem(worn), "20% of its durability left");
        // A fresh pickaxe has full durability left and fails the 25% rule.
        assertFalse(allows(Items.IRON_PICKAXE, wornOut));
        assertFalse(allows(Items.DIAMOND, wornOut), "nothing to wear out");
        ItemStack named = new ItemStack(Items.DIAMOND);
        named.set(DataComponents.CUSTOM_NAME, Component.literal("Gem"));
        SideConfig side = new SideConfig(PipeType.ITEM);
        side.setEntry(0, FilterEntry.ofItem("minecraft:diamond").withComponents(ComponentData.of(named)));
        // Saves and reloads the side, so the components of the named sample survive the round
        // trip.
        side.load(side.save());
        assertTrue(CompiledFilter.compile(side.rules(), PipeType.ITEM).allowsItem(named), "the sample's components, saved and loaded");
        assertFalse(allows(Items.DIAMOND, side.getEntry(0)), "a plain diamond lacks the name");
    }

    @Test
    void denyRulesStopWhatTheyMatchAndAloneMeanAllBut() {
        FilterEntry noDiamond = FilterEntry.ofItem("minecraft:diamond").withInvert(true);
        assertTrue(allows(Items.EMERALD, noDiamond));
        assertFalse(allows(Items.DIAMOND, noDiamond));
        // The diamond matches both the c:gems allow rule and the deny rule, and the deny rule
        // wins.
        assertFalse(allows(Items.DIAMOND, tags(false, "c:gems"), noDiamond), "a deny rule wins over an allow rule");
        assertTrue(allows(Items.EMERALD, tags(false, "c:gems"), noDiamond));
        // Once any allow rule exists, stone matches none and is stopped, even though it is not
        // denied.
        assertFalse(allows(Items.STONE, tags(false, "c:gems"), noDiamond), "allow rules let through only what they match");
    }

    @Test
    void aRuleAmountKeepsThatManyInTheSourceOrCapsTheTarget() {
        TestItems kept = items(new ItemStack(Items.DIAMOND, 8)), keptTarget = items();
        // An amount of 5 on the extracting west side keeps 5 in the source, so 3 of the 8 move.
        line(ModBlocks.ITEM_PIPE, 1, kept, keptTarget).side(Direction.WEST).setEntry(0, FilterEntry.ofItem("minecraft:diamond").withAmount(5));
        TestItems capped = items(new ItemStack(Items.DIAMOND, 8)), cappedTarget = items();
        // An amount of 2 on the east side, the one facing the target, stops the target at 2.
        line(ModBlocks.ITEM_PIPE, 1, capped, cappedTarget).side(Direction.EAST).setEntry(0, FilterEntry.ofItem("minecraft:diamond").withAmount(2));
        // Both lines run during the same ticks.
        GameServer.tick(200);
        assertEquals(5, count(kept, Items.DIAMOND));
        assertEquals(3, count(keptTarget, Items.DIAMOND));
        assertEquals(2, count(cappedTarget, Items.DIAMOND));
    }
}
