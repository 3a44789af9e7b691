/*
 * Builds up to four filter suggestions for a sample, ordered from narrow to broad: its exact id,
 * then the two tags with the fewest members, then its namespace. Tag size comes from the caller's
 * tagSize function. Because List.sort is stable, tags of equal size keep the order
 * FilterEntry.tagsOf returned.
 */
package com.fendedor.flowline.filter;

import com.fendedor.flowline.pipe.PipeType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Candidate rules for a sample resource, from narrow to broad:
 * exact resource → narrowest tags → mod namespace.
 */
public final class RuleSuggestions {

    public enum Kind { ITEM, TAG, MOD }

    public record Suggestion(Kind kind, String label, @Nullable Identifier tag, String mod) {}

    public static final int MAX_TAGS = 2;
    public static final int MAX_SUGGESTIONS = 1 + MAX_TAGS + 1;

    private RuleSuggestions() {}

    /**
     * @param tagSize size of a tag (smaller = more specific)
     */
    public static List<Suggestion> of(PipeType type, ItemStack sample, ToIntFunction<Identifier> tagSize) {
        List<Suggestion> out = new ArrayList<>();
        if (sample.isEmpty()) return out;
        String id = FilterEntry.idOf(type, sample);
        if (id == null) return out;
        int colon = id.indexOf(':');
        // An id without a colon is treated as part of the minecraft namespace, so "stone" gives
        // mod "minecraft".
        String mod = colon < 0 ? "minecraft" : id.substring(0, colon);

        out.add(new Suggestion(Kind.ITEM, id, null, mod));

        Map<Identifier, Integer> tags = new HashMap<>();
        List<Identifier> candidates = new ArrayList<>(FilterEntry.tagsOf(type, sample));
        // Each tag's size is looked up once and cached in the map, so the sort's comparator never
        // calls tagSize again.
        for (Identifier t : candidates) tags.put(t, tagSize.applyAsInt(t));
        candidates.sort(Comparator.comparingInt(tags::get));
        for (Identifier t : candidates.subList(0, Math.min(MAX_TAGS, candidates.size()))) {
            String path = t.getPath();
            // The label is the last path segment, so a tag path "ores/iron" gets the label "iron",
            // and a path with no slash is used whole.
            out.add(new Suggestion(Kind.TAG, path.substring(path.lastIndexOf('/') + 1), t, mod));
        }

        out.add(new Suggestion(Kind.MOD, mod, null, mod));
        return out.size() > MAX_SUGGESTIONS ? out.subList(0, MAX_SUGGESTIONS) : out;
    }
}
