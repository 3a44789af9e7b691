/*
 * Stand-in of the game API: the client's level. In this process its blocks and time read the server
 * level's (the game syncs blocks by itself); its block entities are its own: made when a watched
 * chunk arrives, from the update tags it carries, and anew by a block update's new block.
 */
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class ClientLevel extends Level {
    private final ServerLevel server;

    public ClientLevel(ServerLevel server) {
        super(server.dimension());
        this.server = server;
    }

    @Override
    public boolean isClientSide() {
        return true;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return server.getBlockState(pos);
    }

    @Override
    public long getGameTime() {
        return server.getGameTime();
    }

    /** The chunk's packet: for each of the server's block entities there, one of the client's own, loaded from its update tag. */
    public void loadChunk(ChunkPos chunk) {
        for (BlockEntity sent : server.blockEntitiesIn(chunk)) {
            BlockEntity own = blockChanged(sent.getBlockPos());
            if (own != null) own.loadWithComponents(sent.getUpdateTag(server.getServer().registryAccess()));
        }
    }

    public void forgetChunk(ChunkPos chunk) {
        for (BlockEntity own : blockEntitiesIn(chunk)) removeBlockEntity(own.getBlockPos());
    }

    /** A block update: the block entity there takes the new state, or the new block makes one of its own, with no data. */
    public @Nullable BlockEntity blockChanged(BlockPos pos) {
        BlockState state = getBlockState(pos);
        BlockEntity own = getBlockEntity(pos);
        if (own != null && own.getBlockState().is(state.getBlock())) {
            own.setBlockState(state);
            return own;
        }
        removeBlockEntity(pos);
        own = state.getBlock() instanceof EntityBlock block ? block.newBlockEntity(pos, state) : null;
        if (own != null) setBlockEntity(own);
        return own;
    }
}
