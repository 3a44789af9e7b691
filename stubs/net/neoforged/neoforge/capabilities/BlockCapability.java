/* Stand-in of the game API: a capability of blocks (an item, fluid or energy handler) and the providers registered for it. */
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class BlockCapability<T, C> {
    private final Identifier name;
    private final Map<BlockEntityType<?>, List<ICapabilityProvider<BlockEntity, C, T>>> byType = new HashMap<>();
    private final Map<Block, List<IBlockCapabilityProvider<T, C>>> byBlock = new HashMap<>();

    BlockCapability(Identifier name) {
        this.name = name;
    }

    /** The first non-null answer of the block entity type's providers, then of the block's, in registration order. */
    public @Nullable T getCapability(Level level, BlockPos pos, BlockState state, @Nullable BlockEntity be, C context) {
        // A null be skips the type providers here, while NeoForge's getCapability first looks up a
        // null state and the block entity from the level at pos.
        if (be != null) {
            for (ICapabilityProvider<BlockEntity, C, T> provider : byType.getOrDefault(be.getType(), List.of())) {
                T found = provider.getCapability(be, context);
                if (found != null) return found;
            }
        }
        for (IBlockCapabilityProvider<T, C> provider : byBlock.getOrDefault(state.getBlock(), List.of())) {
            T found = provider.getCapability(level, pos, state, be, context);
            if (found != null) return found;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    <BE extends BlockEntity> void addProvider(BlockEntityType<BE> type, ICapabilityProvider<? super BE, C, T> provider) {
        byType.computeIfAbsent(type, t -> new ArrayList<>()).add((ICapabilityProvider<BlockEntity, C, T>) provider);
    }

    void addProvider(Block block, IBlockCapabilityProvider<T, C> provider) {
        byBlock.computeIfAbsent(block, b -> new ArrayList<>()).add(provider);
    }

    @Override
    public String toString() {
        return "BlockCapability[" + name + "]";
    }
}
