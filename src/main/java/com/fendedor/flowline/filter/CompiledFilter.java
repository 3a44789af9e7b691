/*
 * Turns a side's FilterEntry list into item and fluid predicates, then answers whether a resource
 * passes and what amount its first matching allow rule names. PipeType compiles the source's and
 * each target's rules for every transfer step, and RulePreview one rule at a time.
 */
package com.fendedor.flowline.filter;

import com.fendedor.flowline.pipe.PipeType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

/**
 * A side's rules made ready to test resources. With no rules of a kind everything passes; allow
 * rules let through only what one of them matches; deny rules stop what they match, so deny
 * rules alone mean "all but".
 */
public final class CompiledFilter {
    private record Rule<T>(Predicate<T> match, boolean invert, int amount) {}

    private final List<Rule<ItemStack>> items = new ArrayList<>();
    private final List<Rule<FluidResource>> fluids = new ArrayList<>();

    private CompiledFilter() {}

    public static CompiledFilter compile(List<FilterEntry> entries, PipeType type) {
        CompiledFilter filter = new CompiledFilter();
        for (FilterEntry entry : entries) {
            int amount = entry.amount().orElse(-1);
            if (entry.isFluidRule(type)) {
                Predicate<FluidResource> match = entry.fluids();
                if (match != null) filter.fluids.add(new Rule<>(match, entry.invert(), amount));
            } else {
                Predicate<ItemStack> match = entry.items();
                if (match != null) filter.items.add(new Rule<>(match, entry.invert(), amount));
            }
        }
        return filter;
    }

    public boolean isEmpty() {
        return items.isEmpty() && fluids.isEmpty();
    }

    public boolean hasItemRules() {
        return !items.isEmpty();
    }

    public boolean hasFluidRules() {
        return !fluids.isEmpty();
    }

    public boolean allowsItem(ItemStack stack) {
        return allows(items, stack);
    }

    public boolean allowsFluid(FluidResource fluid) {
        return allows(fluids, fluid);
    }

    /** The amount of the first allow rule that matches and names one, or -1. */
    public int itemAmount(ItemStack stack) {
        return amount(items, stack);
    }

    public int fluidAmount(FluidResource fluid) {
        return amount(fluids, fluid);
    }

    private static <T> boolean allows(List<Rule<T>> rules, T resource) {
        boolean anyAllow = false, allowed = false;
        for (Rule<T> rule : rules) {
            boolean match = rule.match().test(resource);
            if (rule.invert()) {
                if (match) return false;
            } else {
                anyAllow = true;
                allowed |= match;
            }
        }
        return !anyAllow || allowed;
    }

    private static <T> int amount(List<Rule<T>> rules, T resource) {
        for (Rule<T> rule : rules)
            if (!rule.invert() && rule.amount() > 0 && rule.match().test(resource)) return rule.amount();
        return -1;
    }
}
