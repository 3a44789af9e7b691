/* Stand-in of the game API: a world: a map of block states and block entities over a square of loaded chunks, with entities, redstone and capability lookups. */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.capabilities.BlockCapability;

import org.jetbrains.annotations.Nullable;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    /** Chunks at most this far from the origin chunk, on x and on z, are loaded; no other chunk ever is. */
    private static final int LOADED_CHUNKS = 64;

    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final RandomSource random = RandomSource.create();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(name));
    }

    public abstract boolean isClientSide();

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return Math.abs(chunkX) <= LOADED_CHUNKS && Math.abs(chunkZ) <= LOADED_CHUNKS;
    }

    public boolean isLoaded(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** The state at the position; air where nothing is set or the chunk is not loaded. */
    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /**
     * Sets the state; false when the chunk is not loaded or nothing changes. A replaced block's
     * block entity gets preRemoveSideEffects and is removed; an entity block gets its block entity
     * (made before onPlace runs). With UPDATE_CLIENTS the change goes to the clients (sendBlockUpdated).
     * Then the block's onPlace runs, and with UPDATE_NEIGHBORS the six neighbours' neighborChanged.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!isLoaded(pos)) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);

        BlockEntity be = blockEntities.get(pos);
        if (be != null && !old.is(state.getBlock())) {
            be.preRemoveSideEffects(pos, old);
            removeBlockEntity(pos);
            be = null;
        }
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            if (be != null) {
                be.setBlockState(state);
            } else {
                BlockEntity made = entityBlock.newBlockEntity(pos, state);
                if (made != null) setBlockEntity(made);
            }
        }
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);

        state.onPlace(this, pos, old, false);
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(pos, state.getBlock());
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    /** The server's level sends the block's change to the clients that watch it; a client's sends nothing. */
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {
    }

    /** Tells the six neighbours that the block at pos changed to the given block. */
    public void updateNeighborsAt(BlockPos pos, Block block) {
        for (Direction d : Direction.values()) {
            BlockPos neighbour = pos.relative(d);
            getBlockState(neighbour).handleNeighborChanged(this, neighbour, block, pos, false);
        }
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Puts the block entity at its position, replacing any there. */
    public void setBlockEntity(BlockEntity blockEntity) {
        BlockEntity old = blockEntities.put(blockEntity.getBlockPos(), blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
        blockEntity.setLevel(this);
    }

    /** The block entities in the chunk (its chunk's own list, in the game). */
    public List<BlockEntity> blockEntitiesIn(ChunkPos chunk) {
        return blockEntities.values().stream()
                .filter(be -> be.getBlockPos().getX() >> 4 == chunk.x() && be.getBlockPos().getZ() >> 4 == chunk.z()).toList();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity old = blockEntities.remove(pos);
        if (old != null) old.setRemoved();
    }

    /** Runs the ticker each block entity's block gives for it now. */
    public void tickBlockEntities() {
        for (BlockEntity be : List.copyOf(blockEntities.values())) {
            if (be.isRemoved()) continue;
            BlockState state = getBlockState(be.getBlockPos());
            if (state.getBlock() instanceof EntityBlock block) tick(block, state, be);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tick(EntityBlock block, BlockState state, T be) {
        BlockEntityTicker<T> ticker = block.getTicker(this, state, (BlockEntityType<T>) be.getType());
        if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
    }

    /** Ticks each entity still in the level. */
    public void tickEntities() {
        entities.removeIf(Entity::isRemoved);
        for (Entity e : List.copyOf(entities)) if (!e.isRemoved()) e.tick();
    }

    /** The power the block at pos gives in the direction (from the receiving block towards pos). */
    public int getSignal(BlockPos pos, Direction direction) {
        return getBlockState(pos).getSignal(this, pos, direction);
    }

    /** The strongest power any neighbour gives this position; only signal sources give power here. */
    public int getBestNeighborSignal(BlockPos pos) {
        int best = 0;
        for (Direction d : Direction.values()) best = Math.max(best, getSignal(pos.relative(d), d));
        return best;
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        return getBestNeighborSignal(pos) > 0;
    }

    /**
     * The capability of the block at pos for the context, asked anew each call: the providers of
     * its block entity's type first, then those of its block.
     */
    public <T, C> @Nullable T getCapability(BlockCapability<T, C> capability, BlockPos pos, @Nullable C context) {
        return capability.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }

    /** The nearest block shape the ray meets between its two points, or a miss at its end. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.from(), to = context.to();
        double[] o = {from.x, from.y, from.z}, d = {to.x - from.x, to.y - from.y, to.z - from.z};
        double best = 1;
        BlockHitResult hit = null;
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(Math.min(from.x, to.x), Math.min(from.y, to.y), Math.min(from.z, to.z)),
                BlockPos.containing(Math.max(from.x, to.x), Math.max(from.y, to.y), Math.max(from.z, to.z)))) {
            if (!isLoaded(pos)) continue;
            BlockState state = getBlockState(pos);
            VoxelShape shape = context.block() == ClipContext.Block.OUTLINE ? state.getShape(this, pos) : state.getCollisionShape(this, pos);
            for (AABB box : shape.toAabbs()) {
                double[] lo = {box.minX + pos.getX(), box.minY + pos.getY(), box.minZ + pos.getZ()};
                double[] hi = {box.maxX + pos.getX(), box.maxY + pos.getY(), box.maxZ + pos.getZ()};
                double enter = 0, exit = best;
                int axis = -1;
                for (int a = 0; a < 3 && enter <= exit; a++) {
                    if (d[a] == 0) {
                        if (o[a] < lo[a] || o[a] > hi[a]) enter = Double.POSITIVE_INFINITY;
                        continue;
                    }
                    double t1 = (lo[a] - o[a]) / d[a], t2 = (hi[a] - o[a]) / d[a];
                    if (Math.min(t1, t2) > enter) {
                        enter = Math.min(t1, t2);
                        axis = a;
                    }
                    exit = Math.min(exit, Math.max(t1, t2));
                }
                if (enter > exit || enter >= best || axis < 0) continue;
                best = enter;
                Direction face = switch (axis) {
                    case 0 -> d[0] > 0 ? Direction.WEST : Direction.EAST;
                    case 1 -> d[1] > 0 ? Direction.DOWN : Direction.UP;
                    default -> d[2] > 0 ? Direction.NORTH : Direction.SOUTH;
                };
                hit = new BlockHitResult(new Vec3(o[0] + d[0] * enter, o[1] + d[1] * enter, o[2] + d[2] * enter), face, pos.immutable(), false);
            }
        }
        return hit != null ? hit : BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to.x, to.y, to.z));
    }

    /** A sound only this client hears; the stand-in plays none. */
    public void playLocalSound(double x, double y, double z, net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source,
                               float volume, float pitch, boolean distanceDelay) {
    }

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    /** The entities of the class whose boxes overlap the area. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        entities.removeIf(Entity::isRemoved);
        List<T> found = new ArrayList<>();
        for (Entity e : entities)
            if (type.isInstance(e) && e.getBoundingBox().intersects(area)) found.add(type.cast(e));
        return found;
    }
}
