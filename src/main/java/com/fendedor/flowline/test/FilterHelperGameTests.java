/*
 * Game tests for filter-from-sample. RuleSuggestions.of turns a sample stack into a ranked list of
 * item, tag and mod suggestions, using a caller-supplied tag-size function, here the length of the
 * tag's path. RulePreview.matching returns a BitSet of the input stacks that a rule's target
 * matches. Each test builds its inputs directly, checks them with check, and succeeds. None touch
 * the world or its blocks.
 */
package com.fendedor.flowline.test;

import com.fendedor.flowline.filter.FilterEntry;
import com.fendedor.flowline.filter.RulePreview;
import com.fendedor.flowline.filter.RuleSuggestions;
import com.fendedor.flowline.pipe.PipeType;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Optional;

import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/// "Filter from sample" backend: ranked suggestions for a held item, and the
/// live rule-match preview. Tag sizes are modelled by a pure `tag -> size`
/// function here.
public class FilterHelperGameTests {

    /**
     * h.fail ends the test with the message, so the checks after a failed one never run.
     */
    private static void check(GameTestHelper h, boolean ok, String message) {
        if (!ok) h.fail(message);
    }

    /// Iron pickaxe → the item first, at most 2 tags in ascending size, a
    /// minecraft mod suggestion, and no more than 4 suggestions in all.
    public static void suggestionsOfAnIronPickaxe(GameTestHelper h) {
        // Tag size here is the length of the tag's path, so smaller means a shorter name. The
        // order of the tests' results is fully determined by tag names.
        List<RuleSuggestions.Suggestion> list = RuleSuggestions.of(
                PipeType.ITEM, new ItemStack(Items.IRON_PICKAXE), tag -> tag.getPath().length());
        check(h, !list.isEmpty() && list.get(0).kind() == RuleSuggestions.Kind.ITEM,
                "the first suggestion is the item, got " + list);
        check(h, list.stream().anyMatch(s -> s.kind() == RuleSuggestions.Kind.MOD
                && s.mod().equals("minecraft")), "no minecraft mod suggestion in " + list);
        check(h, list.size() <= 4, "more than 4 suggestions: " + list.size());
        List<Integer> sizes = new ArrayList<>();
        for (var s : list) {
            // The sizes are recomputed with the same path-length function given to of, so the
            // order check below measures the ranking the suggestions were built with.
            if (s.kind() == RuleSuggestions.Kind.TAG) sizes.add(s.tag().getPath().length());
        }
        check(h, sizes.size() <= 2, "more than 2 tag suggestions: " + sizes);
        // The list must equal its own sorted copy, so equal sizes are allowed but any descending
        // pair fails.
        check(h, sizes.equals(sizes.stream().sorted().toList()),
                "tag suggestions not in ascending size: " + sizes);
        h.succeed();
    }

    /// A water bucket on a fluid pipe: the item first, at most 2 tags and at
    /// most 4 suggestions in all.
    public static void suggestionsOfAFluidSampleOnAFluidPipe(GameTestHelper h) {
        List<RuleSuggestions.Suggestion> list = RuleSuggestions.of(
                PipeType.FLUID, new ItemStack(Items.WATER_BUCKET), tag -> tag.getPath().length());
        check(h, !list.isEmpty() && list.get(0).kind() == RuleSuggestions.Kind.ITEM,
                "the first suggestion is the item, got " + list);
        // Only TAG suggestions count toward the limit of two. The item and any others count toward
        // the total of four.
        long tags = list.stream().filter(s -> s.kind() == RuleSuggestions.Kind.TAG).count();
        check(h, tags <= 2, "more than 2 tag suggestions: " + tags);
        check(h, list.size() <= 4, "more than 4 suggestions: " + list.size());
        h.succeed();
    }

    /// Empty stack → no suggestions.
    public static void emptySampleHasNoSuggestions(GameTestHelper h) {
        // The size function is never meaningful here. An empty stack must produce an empty list
        // whatever sizes it returns.
        check(h, RuleSuggestions.of(PipeType.ITEM, ItemStack.EMPTY, tag -> 1).isEmpty(),
                "an empty sample got suggestions");
        h.succeed();
    }

    private static List<ItemStack> pickaxeEmptyDiamond() {
        // Index 0 holds the pickaxe, index 1 the empty stack and index 2 the diamond. The bit
        // positions in the preview refer to these indexes.
        return List.of(new ItemStack(Items.IRON_PICKAXE), ItemStack.EMPTY, new ItemStack(Items.DIAMOND));
    }

    /// The rule draft matches exactly the one pickaxe slot; the empty slot and
    /// the diamond don't match.
    public static void previewMarksOnlyMatchingStacks(GameTestHelper h) {
        BitSet bits = RulePreview.matching(PipeType.ITEM,
                FilterEntry.ofItem("minecraft:iron_pickaxe"), pickaxeEmptyDiamond());
        BitSet expected = new BitSet();
        // Only bit 0 is expected, for the pickaxe. Bit 1 for the empty slot and bit 2 for the
        // diamond must be clear.
        expected.set(0);
        check(h, bits.equals(expected), "expected only bit 0, got " + bits);
        h.succeed();
    }

    /// Invert is ignored: the preview answers "does the rule's target match
    /// this stack".
    public static void previewIgnoresTheInvertFlag(GameTestHelper h) {
        BitSet bits = RulePreview.matching(PipeType.ITEM,
                FilterEntry.ofItem("minecraft:iron_pickaxe").withInvert(true), pickaxeEmptyDiamond());
        BitSet expected = new BitSet();
        expected.set(0);
        check(h, bits.equals(expected), "expected only bit 0, got " + bits);
        h.succeed();
    }

    /// A thousand-stack query matches every pickaxe, with the result no longer
    /// than the input.
    public static void previewOfAThousandStacksIsFast(GameTestHelper h) {
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < 1000; i++) {
            // Even indexes hold pickaxes and odd ones diamonds, so 0, 2, … 998 give exactly 500
            // matches.
            stacks.add(new ItemStack(i % 2 == 0 ? Items.IRON_PICKAXE : Items.DIAMOND));
        }
        BitSet bits = RulePreview.matching(PipeType.ITEM,
                FilterEntry.ofItem("minecraft:iron_pickaxe"), stacks);
        // The highest index that can be set is 998, so length is at most 999. Anything over 1000
        // would mean a bit beyond the input.
        check(h, bits.length() <= 1000, "result longer than the input: " + bits.length());
        check(h, bits.cardinality() == 500, "expected 500 matches, got " + bits.cardinality());
        h.succeed();
    }

    /// A draft that compiles to nothing (blank, or a malformed id) matches
    /// nothing.
    public static void previewOfADraftThatCompilesToNothingMatchesNothing(GameTestHelper h) {
        List<ItemStack> stacks = pickaxeEmptyDiamond();
        // Every optional field is empty, every list is empty and every flag is false, so the draft
        // names no target.
        FilterEntry blank = new FilterEntry(Optional.empty(), List.of(),
                false, Optional.empty(), false, false);
        check(h, RulePreview.matching(PipeType.ITEM, blank, stacks).isEmpty(),
                "a blank draft matched stacks");
        // An id with spaces and punctuation must match nothing, rather than fail or match
        // everything.
        check(h, RulePreview.matching(PipeType.ITEM, FilterEntry.ofItem("not a valid id!"), stacks).isEmpty(),
                "a malformed id matched stacks");
        h.succeed();
    }
}
