/*
 * Stand-in of the game API: the data fixer, reduced to item stacks saved by 1.20.1 (data version
 * 3465: "Count" byte, extra data under "tag", the name as JSON text in tag.display.Name) and by
 * 1.21.1 (3955: "count" int, "components", the custom name as JSON text), brought to the current
 * form ({id, count, components} with the name as plain text).
 */
package net.minecraft.util.datafix;

import com.mojang.datafixers.DSL;
import com.mojang.datafixers.DataFixer;
import com.mojang.serialization.Dynamic;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public final class DataFixers {
    private static final int V1_20_5 = 3837;
    private static final int V1_21_5 = 4325;
    private static final String NAME = "minecraft:custom_name";
    private static final Pattern TEXT = Pattern.compile("\"text\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private DataFixers() {
    }

    public static DataFixer getDataFixer() {
        return DataFixers::fixItemStack;
    }

    @SuppressWarnings("unchecked")
    private static <T> Dynamic<T> fixItemStack(DSL.TypeReference type, Dynamic<T> input, int version, int newVersion) {
        if (!(input.getValue() instanceof CompoundTag old)) return input;
        CompoundTag stack = old.copy();
        if (version < V1_20_5 && stack.contains("Count")) {
            stack.remove("Count");
            stack.putInt("count", old.getByteOr("Count", (byte) 1));
            CompoundTag components = new CompoundTag();
            String name = old.getCompoundOrEmpty("tag").getCompoundOrEmpty("display").getStringOr("Name", "");
            if (!name.isEmpty()) components.put(NAME, StringTag.valueOf(name));
            stack.remove("tag");
            if (!components.isEmpty()) stack.put("components", components);
        }
        if (version < V1_21_5 && stack.getCompoundOrEmpty("components").get(NAME) instanceof StringTag json) {
            // the name was JSON text then, plain text now
            Matcher text = TEXT.matcher(json.value());
            stack.getCompoundOrEmpty("components").put(NAME, StringTag.valueOf(text.find() ? text.group(1) : json.value()));
        }
        return new Dynamic<>(input.ops(), (T) (Tag) stack);
    }
}
