/*
 * Test block entities for the game tests: a chest that exposes caller-chosen item, fluid and
 * energy handlers, and one whose item handler appears later.
 */
package com.fendedor.flowline.test;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jetbrains.annotations.Nullable;

public final class AuditGameTests {

    private AuditGameTests() {}

    /// A chest block holding a `TestCapabilities.TYPE` block entity whose
    /// handlers TestCapabilities exposes; any of them may be null.
    public static class ResourceChest extends BlockEntity {
        /** Per-face item handlers; when set, a sided query reads this instead of `items`. */
        public @Nullable Map<Direction, ResourceHandler<ItemResource>> faces;
        public @Nullable ResourceHandler<ItemResource> items;
        public @Nullable ResourceHandler<FluidResource> fluids;
        public @Nullable EnergyHandler energy;

        public ResourceChest(BlockPos pos, @Nullable ResourceHandler<ItemResource> items,
                             @Nullable ResourceHandler<FluidResource> fluids, @Nullable EnergyHandler energy) {
            super(TestCapabilities.TYPE.get(), pos, Blocks.CHEST.defaultBlockState());
            this.items = items;
            this.fluids = fluids;
            this.energy = energy;
        }

        /** Puts a chest at the test-relative position and replaces its block entity with this one. */
        public static ResourceChest place(GameTestHelper h, BlockPos pos, @Nullable ResourceHandler<ItemResource> items,
                                          @Nullable ResourceHandler<FluidResource> fluids, @Nullable EnergyHandler energy) {
            return put(h, pos, new ResourceChest(h.absolutePos(pos), items, fluids, energy));
        }

        static <T extends ResourceChest> T put(GameTestHelper h, BlockPos pos, T chest) {
            h.setBlock(pos, Blocks.CHEST);
            h.getLevel().setBlockEntity(chest);
            return chest;
        }
    }

    /// A resource chest whose item handler is swapped in later, without
    /// invalidating capabilities: lookups must ask again to find it.
    public static final class SwappingChest extends ResourceChest {

        SwappingChest(BlockPos pos, @Nullable ResourceHandler<ItemResource> items) {
            super(pos, items, null, null);
        }

        public static SwappingChest place(GameTestHelper h, BlockPos pos, @Nullable ResourceHandler<ItemResource> items) {
            return put(h, pos, new SwappingChest(h.absolutePos(pos), items));
        }

        public void swap(TestItems items) {
            this.items = items;
        }
    }
}
