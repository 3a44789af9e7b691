/*
 * Holds one filter rule and its NBT form: target, tags, details (amount, components), and the fluid
 * and invert flags. It builds the item and fluid predicates CompiledFilter uses, compares rules by
 * what they match, and derives a rule's id and tags from a sample stack. SideConfig stores the
 * rules of a side.
 */
package com.fendedor.flowline.filter;

import com.fendedor.flowline.pipe.PipeType;
import com.fendedor.flowline.util.ComponentData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

import org.jetbrains.annotations.Nullable;

/**
 * One filter rule. {@code target} is a resource id, or {@code @mod} for everything of a mod; for
 * items also {@code ~text} for a shown name holding the text (any case), or {@code %n} for a
 * damageable item with at most n percent of its durability left. {@code tags} must match any of
 * them, or all with {@code allTags}. {@code details} may hold an amount, which keeps that many in
 * an extract side's source or caps an insert side's target, and components that a matching item
 * must carry. An inverted rule denies. A fluid rule matches fluids; on a
 * fluid pipe every rule does.
 */
public record FilterEntry(Optional<String> target, List<String> tags, boolean allTags,
                          Optional<CompoundTag> details, boolean fluid, boolean invert) {

    public static FilterEntry ofItem(String id) {
        return new FilterEntry(Optional.of(id), List.of(), false, Optional.empty(), false, false);
    }

    public FilterEntry withInvert(boolean invert) {
        return new FilterEntry(target, tags, allTags, details, fluid, invert);
    }

    public FilterEntry withAmount(int amount) {
        CompoundTag more = details.map(CompoundTag::copy).orElseGet(CompoundTag::new);
        more.putInt("amount", amount);
        return new FilterEntry(target, tags, allTags, Optional.of(more), fluid, invert);
    }

    /** The rule then matches only items carrying these components (as {@link ComponentData} writes them). */
    public FilterEntry withComponents(CompoundTag components) {
        CompoundTag more = details.map(CompoundTag::copy).orElseGet(CompoundTag::new);
        more.put("components", components);
        return new FilterEntry(target, tags, allTags, Optional.of(more), fluid, invert);
    }

    public Optional<Integer> amount() {
        return details.flatMap(d -> d.getInt("amount"));
    }

    private CompoundTag components() {
        return details.map(d -> d.getCompoundOrEmpty("components")).orElseGet(CompoundTag::new);
    }

    public FilterEntry withFluid(boolean fluid) {
        return new FilterEntry(target, tags, allTags, details, fluid, invert);
    }

    public boolean isFluidRule(PipeType type) {
        return fluid || type == PipeType.FLUID;
    }

    /** There is no chemical pipe without Mekanism, so no rule is a chemical one. */
    public boolean isChemicalRule(PipeType type) {
        return false;
    }

    /** Whether both rules match the same resources, whatever their amount and inversion. */
    public boolean sameMatch(FilterEntry other) {
        return target.equals(other.target) && tags.equals(other.tags) && allTags == other.allTags && fluid == other.fluid
                && components().equals(other.components());
    }

    /** The id a rule for this sample would name: the fluid it holds on a fluid pipe, else the item. */
    public static @Nullable String idOf(PipeType type, ItemStack stack) {
        if (stack.isEmpty()) return null;
        if (type == PipeType.FLUID) {
            return FluidUtil.getFluidContained(stack)
                    .map(f -> BuiltInRegistries.FLUID.getKey(f.getFluid()).toString()).orElse(null);
        }
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    /** The item tags of the sample; fluid rules have none to offer. */
    public static Collection<Identifier> tagsOf(PipeType type, ItemStack stack) {
        if (type == PipeType.FLUID) return List.of();
        return stack.getTags().map(TagKey::location).toList();
    }

    /** What this rule matches among items, or null when it names nothing. */
    @Nullable Predicate<ItemStack> items() {
        if (target.isEmpty() && tags.isEmpty()) return null;
        Predicate<ItemStack> match = target.map(FilterEntry::itemMatch).orElse(s -> true);
        CompoundTag components = components();
        if (!components.isEmpty()) match = match.and(s -> {
            CompoundTag carried = ComponentData.of(s);
            return components.keySet().stream().allMatch(key -> components.get(key).equals(carried.get(key)));
        });
        if (tags.isEmpty()) return match;
        List<TagKey<Item>> keys = new ArrayList<>();
        for (String tag : tags) {
            Identifier id = Identifier.tryParse(tag);
            if (id == null) return s -> false;
            keys.add(TagKey.create(Registries.ITEM, id));
        }
        Predicate<ItemStack> tagMatch = allTags ? s -> keys.stream().allMatch(s::is) : s -> keys.stream().anyMatch(s::is);
        return match.and(tagMatch);
    }

    /** What this rule matches among fluids, or null when it names nothing. */
    @Nullable Predicate<FluidResource> fluids() {
        return target.map(t -> idMatch(t, (FluidResource r) -> BuiltInRegistries.FLUID.getKey(r.getFluid()))).orElse(null);
    }

    /** An item target: a name or durability rule, else an id or {@code @mod}. */
    private static Predicate<ItemStack> itemMatch(String target) {
        String rest = target.substring(Math.min(1, target.length())).toLowerCase(Locale.ROOT);
        if (target.startsWith("~")) return s -> s.getHoverName().getString().toLowerCase(Locale.ROOT).contains(rest);
        if (!target.startsWith("%")) return idMatch(target, (ItemStack s) -> BuiltInRegistries.ITEM.getKey(s.getItem()));
        if (!rest.matches("\\d{1,3}")) return s -> false;
        int percent = Integer.parseInt(rest);
        return s -> {
            int max = s.getOrDefault(DataComponents.MAX_DAMAGE, 0);
            return max > 0 && (max - s.getOrDefault(DataComponents.DAMAGE, 0)) * 100 <= percent * max;
        };
    }

    /** An id or {@code @mod} target; a malformed id matches nothing. */
    private static <T> Predicate<T> idMatch(String target, java.util.function.Function<T, Identifier> key) {
        if (target.startsWith("@")) {
            String mod = target.substring(1);
            return r -> key.apply(r).getNamespace().equals(mod);
        }
        Identifier id = Identifier.tryParse(target);
        return id == null ? r -> false : r -> key.apply(r).equals(id);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        target.ifPresent(t -> tag.putString("target", t));
        ListTag list = new ListTag();
        for (String t : tags) list.add(StringTag.valueOf(t));
        tag.put("tags", list);
        tag.putBoolean("all", allTags);
        details.ifPresent(d -> tag.put("details", d.copy()));
        tag.putBoolean("fluid", fluid);
        tag.putBoolean("invert", invert);
        return tag;
    }

    public static FilterEntry load(CompoundTag tag) {
        List<String> tags = new ArrayList<>();
        for (Tag t : tag.getListOrEmpty("tags")) if (t instanceof StringTag s) tags.add(s.value());
        return new FilterEntry(tag.getString("target"), tags, tag.getBooleanOr("all", false),
                Optional.of(tag.getCompoundOrEmpty("details")).filter(d -> !d.isEmpty()),
                tag.getBooleanOr("fluid", false), tag.getBooleanOr("invert", false));
    }
}
