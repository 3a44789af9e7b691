/*
 * Shared by the Jade and WTHIT plugins: collect packs a pipe side's direction, mode, redstone mode,
 * upgrade count and dual flag into a tag on the server, and lines turns that tag into translated
 * tooltip lines on the client, none for a tag without a mode.
 */
package com.fendedor.flowline.compat;

import com.fendedor.flowline.pipe.PipeBlockEntity;
import com.fendedor.flowline.pipe.SideConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

/**
 * What Jade and WTHIT show of the pipe side looked at: the server collects it into a tag, the
 * client turns the tag into tooltip lines.
 */
public final class PipeSideInfo {
    private PipeSideInfo() {}

    public static CompoundTag collect(PipeBlockEntity pipe, Direction side) {
        SideConfig cfg = pipe.side(side);
        CompoundTag tag = new CompoundTag();
        tag.putString("side", side.getName());
        tag.putString("mode", cfg.mode.name().toLowerCase(Locale.ROOT));
        tag.putString("redstone", cfg.redstone.name().toLowerCase(Locale.ROOT));
        tag.putInt("upgrades", pipe.installedUpgrades(side));
        tag.putBoolean("dual", cfg.dual);
        return tag;
    }

    /** The side and its mode, its redstone mode, then the upgrades and the dual flag when there are any; nothing without data. */
    public static List<Component> lines(CompoundTag tag) {
        List<Component> lines = new ArrayList<>();
        if (!tag.contains("mode")) return lines;
        lines.add(Component.translatable("tooltip.flowline.side",
                Component.translatable("direction.flowline." + tag.getStringOr("side", "")),
                Component.translatable("tooltip.flowline.mode." + tag.getStringOr("mode", ""))));
        lines.add(Component.translatable("tooltip.flowline.redstone",
                Component.translatable("tooltip.flowline.redstone." + tag.getStringOr("redstone", ""))));
        int upgrades = tag.getIntOr("upgrades", 0);
        if (upgrades > 0) lines.add(Component.translatable("tooltip.flowline.upgrades", upgrades));
        if (tag.getBooleanOr("dual", false)) lines.add(Component.translatable("tooltip.flowline.dual"));
        return lines;
    }
}
