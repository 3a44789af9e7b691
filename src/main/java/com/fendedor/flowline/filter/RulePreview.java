/*
 * Evaluates a single filter rule against a list of sample stacks. It compiles the rule alone, with
 * inversion cleared, and returns a bit set that marks each slot whose non-empty stack the compiled
 * filter would allow.
 */
package com.fendedor.flowline.filter;

import com.fendedor.flowline.pipe.PipeType;

import java.util.BitSet;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * Dry-run evaluation of a rule against sample stacks: which of these samples
 * would the rule match in this pipe?
 */
public final class RulePreview {
    private RulePreview() {}

    /**
     * @param stacks one sample ItemStack per slot
     *               (slots may be empty - those never match)
     * @return bit i set → {@code stacks.get(i)} would match
     */
    public static BitSet matching(PipeType type, FilterEntry rule, List<ItemStack> stacks) {
        BitSet bits = new BitSet(stacks.size());
        // Fluid and chemical rules return the empty set before any compilation, so every bit stays
        // clear.
        if (rule.isFluidRule(type) || rule.isChemicalRule(type)) return bits;
        CompiledFilter filter = CompiledFilter.compile(List.of(rule.withInvert(false)), type);
        if (filter.isEmpty() || !filter.hasItemRules()) return bits;
        for (int i = 0; i < stacks.size(); i++) {
            ItemStack stack = stacks.get(i);
            if (!stack.isEmpty() && filter.allowsItem(stack)) bits.set(i);
        }
        return bits;
    }
}
