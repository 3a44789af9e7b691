/*
 * Checks what the Jade and WTHIT plugins show for one side of an item pipe, driving each plugin
 * the way its tool does. Each helper registers the plugin's common and client parts. It then lets
 * the server-side data providers fill one CompoundTag and hands that same tag to the client-side
 * providers, which write the tooltip lines. The server step must run first, or the client
 * providers read an empty tag. The hit result decides which side is reported. A hit near the west
 * edge of the top or north face picks the west side, and the centre of the top face picks the up
 * side.
 */
package com.fendedor.flowline.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fendedor.flowline.GameServer;
import com.fendedor.flowline.compat.jade.FlowlineJadePlugin;
import com.fendedor.flowline.compat.wthit.FlowlineWthitPlugin;
import com.fendedor.flowline.pipe.PipeBlock;
import com.fendedor.flowline.pipe.PipeBlockEntity;
import com.fendedor.flowline.pipe.RedstoneMode;
import com.fendedor.flowline.pipe.SideMode;
import com.fendedor.flowline.registry.ModBlocks;
import com.fendedor.flowline.registry.ModItems;

import java.util.List;

import mcp.mobius.waila.api.IBlockAccessor;
import mcp.mobius.waila.api.IClientRegistrar;
import mcp.mobius.waila.api.ICommonRegistrar;
import mcp.mobius.waila.api.IServerAccessor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;

/** What Jade and WTHIT show of a pipe side, asked the way each tool asks its plugin. */
class PipeSideTooltipTest {
    /**
     * The four lines expected for the west side as pipe(true) configures it, in order, since
     * assertEquals compares whole lists: the mode, the redstone rule, the count of the two
     * installed upgrades, and the line the dual upgrade adds.
     */
    private static final List<String> SET_UP = List.of("West side: Extract", "Redstone: Needs a signal", "Upgrades: 2",
            "Dual side: takes in what its rules allow, pulls out the rest");

    private final ServerLevel level = GameServer.level();
    /**
     * The pipe is one block east of the chest, so its west side faces the chest.
     */
    private final BlockPos chest = GameServer.area(), at = chest.relative(Direction.EAST);

    /** chest - item pipe; the pipe's west side is set up when asked. */
    private PipeBlockEntity pipe(boolean setUp) {
        level.setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
        level.setBlockAndUpdate(at, ModBlocks.ITEM_PIPE.get().defaultBlockState());
        // The block entity is read only after the pipe block is placed; the cast relies on the
        // item pipe block creating a PipeBlockEntity.
        PipeBlockEntity pipe = (PipeBlockEntity) level.getBlockEntity(at);
        if (setUp) {
            // The mode goes through PipeBlock.setMode, while the redstone rule is written straight
            // onto the side's config.
            PipeBlock.setMode(pipe, Direction.WEST, SideMode.EXTRACT, null);
            pipe.side(Direction.WEST).redstone = RedstoneMode.REQUIRE_SIGNAL;
            pipe.installUpgrade(Direction.WEST, new ItemStack(ModItems.SPEED_UPGRADE.get()));
            // Speed plus dual gives the "Upgrades: 2" line, and the dual upgrade adds the fourth
            // line of SET_UP.
            pipe.installUpgrade(Direction.WEST, new ItemStack(ModItems.DUAL_UPGRADE.get()));
        }
        return pipe;
    }

    /**
     * Offsets are relative to the pipe's lowest corner, so (0.5, 1, 0.5) is the centre of its top
     * face; the final false is BlockHitResult's inside flag.
     */
    private BlockHitResult hit(double x, double y, double z, Direction face) {
        return new BlockHitResult(new Vec3(at.getX() + x, at.getY() + y, at.getZ() + z), face, at, false);
    }

    private List<String> jade(PipeBlockEntity pipe, BlockHitResult hit) {
        var plugin = new FlowlineJadePlugin();
        var common = new IWailaCommonRegistration();
        var client = new IWailaClientRegistration();
        plugin.register(common);
        plugin.registerClient(client);
        CompoundTag data = new CompoundTag();
        // Server data is gathered by block entity, through an accessor that carries an empty tag,
        // and every provider writes into the same data tag.
        common.blockDataProviders(pipe).forEach(p -> p.appendServerData(data, new BlockAccessor(level, hit, pipe, new CompoundTag())));
        ITooltip tooltip = new ITooltip();
        // Client components are looked up by block rather than block entity, and each one reads
        // the tag filled above through a fresh accessor.
        client.blockComponents(pipe.getBlockState().getBlock()).forEach(p -> p.appendTooltip(tooltip, new BlockAccessor(level, hit, pipe, data), null));
        return tooltip.lines().stream().map(Component::getString).toList();
    }

    private List<String> wthit(PipeBlockEntity pipe, BlockHitResult hit) {
        var plugin = new FlowlineWthitPlugin();
        var common = new ICommonRegistrar();
        var client = new IClientRegistrar();
        plugin.register(common);
        plugin.register(client);
        CompoundTag data = new CompoundTag();
        // WTHIT hands each data provider a supplier of the tag instead of the tag itself; the body
        // providers below read it back through the same supplier.
        common.dataProviders(pipe).forEach(p -> p.appendData(() -> data, new IServerAccessor<>(hit, pipe), null));
        var tooltip = new mcp.mobius.waila.api.ITooltip();
        client.bodyProviders(pipe.getBlockState().getBlock()).forEach(p -> p.appendBody(tooltip, new IBlockAccessor(() -> data), null));
        return tooltip.lines().stream().map(Component::getString).toList();
    }

    @Test
    void jadeShowsTheSideWhoseCollarIsLookedAtFromAbove() {
        // x = 0.05 on the top face lies at its west edge, so the west side is reported.
        assertEquals(SET_UP, jade(pipe(true), hit(0.05, 1, 0.5, Direction.UP)));
    }

    @Test
    void wthitShowsTheSideWhoseCollarIsLookedAtFromTheNorth() {
        // z = 0 is the north face, and x = 0.1 puts the hit near its west end.
        assertEquals(SET_UP, wthit(pipe(true), hit(0.1, 0.5, 0, Direction.NORTH)));
    }

    @Test
    void aSideWithNothingSetShowsItsModeAndRedstoneOnly() {
        // The middle of the top face selects the up side, which pipe(true) leaves alone, so only
        // its default mode and redstone lines appear, with no upgrade or dual lines.
        assertEquals(List.of("Up side: Insert", "Redstone: Ignored"), wthit(pipe(true), hit(0.5, 1, 0.5, Direction.UP)));
    }
}
