/*
 * The block of one pipe type, registered by ModBlocks. updateConnections works out its six face
 * properties on placement and neighbour changes, and its shape follows them. It opens a side's menu
 * on use, maps hits to sides for the tools and tooltips, gives a redstone signal while a side
 * signals, and sets side modes, handing back upgrades.
 */
package com.fendedor.flowline.pipe;

import com.fendedor.flowline.curve.CurveEdge;
import com.fendedor.flowline.curved.CurveData;
import com.fendedor.flowline.item.FilterCardItem;
import com.fendedor.flowline.item.UpgradeItem;
import com.fendedor.flowline.item.UpgradeType;
import com.fendedor.flowline.item.WrenchItem;
import com.fendedor.flowline.menu.PipeMenu;
import com.fendedor.flowline.menu.PipeSideHost;
import com.fendedor.flowline.registry.ModBlockEntities;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A block pipe of one type. Each face shows how it connects; the block entity keeps each side's
 * settings. Only pipes attached to blocks tick.
 */
public class PipeBlock extends Block implements EntityBlock {
    private static final Map<Direction, EnumProperty<Conn>> PROPS = new EnumMap<>(Direction.class);

    static {
        for (Direction d : Direction.values()) PROPS.put(d, EnumProperty.create(d.getName(), Conn.class));
    }

    private final PipeType type;

    public PipeBlock(PipeType type, BlockBehaviour.Properties properties) {
        super(properties);
        this.type = type;
        BlockState state = stateDefinition.any().setValue(BlockStateProperties.WATERLOGGED, false);
        for (Direction d : Direction.values()) state = state.setValue(prop(d), Conn.NONE);
        registerDefaultState(state);
    }

    public static EnumProperty<Conn> prop(Direction side) {
        return PROPS.get(side);
    }

    public PipeType type() {
        return type;
    }

    /**
     * The face of the pipe at pos that a hit belongs to. A hit within a collar's depth of another
     * face (2.5 px, the extract ring's) counts as that face, so the whole collar of an endpoint
     * selects its side; elsewhere the face hit counts.
     */
    public static Direction sideFromHit(BlockHitResult hit, BlockPos pos) {
        Vec3 at = hit.getLocation();
        Direction side = hit.getDirection();
        double nearest = 2.5 / 16;
        for (Direction d : Direction.values()) {
            if (d.getAxis() == hit.getDirection().getAxis()) continue;
            // how far the hit lies from face d
            double gap = 0.5 - (at.x - pos.getX() - 0.5) * d.getStepX() - (at.y - pos.getY() - 0.5) * d.getStepY()
                    - (at.z - pos.getZ() - 0.5) * d.getStepZ();
            if (gap <= nearest) {
                nearest = gap;
                side = d;
            }
        }
        return side;
    }

    /** The side an item used on the pipe acts on, picked from the click as from a hit. */
    public static Direction sideFromHit(UseOnContext context) {
        return sideFromHit(new BlockHitResult(context.getClickLocation(), context.getClickedFace(), context.getClickedPos(), false),
                context.getClickedPos());
    }

    /** Whether the stack is a pipe item. */
    public static boolean isPipe(ItemStack stack) {
        return stack.getItem() instanceof BlockItem item && item.getBlock() instanceof PipeBlock;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.WATERLOGGED);
        for (Direction d : Direction.values()) builder.add(prop(d));
    }

    /**
     * The tube's profile, as curved pipes draw it: a core 3 px from the centre, an arm to each
     * connected face, a collar (4 px, 2 px deep) on each endpoint and a ring (5 px, 2.5 px deep) on
     * each extract face.
     */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        VoxelShape shape = Shapes.box(5 / 16.0, 5 / 16.0, 5 / 16.0, 11 / 16.0, 11 / 16.0, 11 / 16.0);
        for (Direction d : Direction.values()) {
            Conn conn = state.getValue(prop(d));
            if (conn == Conn.NONE) continue;
            shape = Shapes.or(shape, box(d, 3, 8, 3));
            if (conn == Conn.ENDPOINT) shape = Shapes.or(shape, box(d, 4, 8, 6));
            if (conn == Conn.EXTRACT) shape = Shapes.or(shape, box(d, 5, 8, 5.5));
        }
        return shape;
    }

    /** A box around the axis through the centre towards d: half as wide as given, reaching from near to far px from the centre. */
    private static VoxelShape box(Direction d, double half, double far, double near) {
        double[] lo = new double[3], hi = new double[3];
        for (int a = 0; a < 3; a++) {
            int step = a == 0 ? d.getStepX() : a == 1 ? d.getStepY() : d.getStepZ();
            lo[a] = step == 0 ? 8 - half : step > 0 ? 8 + near : 8 - far;
            hi[a] = step == 0 ? 8 + half : step > 0 ? 8 + far : 8 - near;
        }
        return Shapes.box(lo[0] / 16, lo[1] / 16, lo[2] / 16, hi[0] / 16, hi[1] / 16, hi[2] / 16);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PipeBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (level.isClientSide() || type != ModBlockEntities.PIPE.get()) return null;
        for (Direction d : Direction.values()) {
            if (state.getValue(prop(d)).isEndpoint())
                return (l, pos, s, be) -> ((PipeBlockEntity) be).tick((ServerLevel) l);
        }
        return null;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
        if (level.isClientSide() || old.is(this)) return;
        updateConnections(level, pos);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbour, BlockPos from, boolean moved) {
        if (level.isClientSide()) return;
        updateConnections(level, pos);
        // a change next to the pipe (a signal, a block) wakes its sides, as one next to a curved end does
        if (level.getBlockEntity(pos) instanceof PipeBlockEntity be) for (Direction d : Direction.values()) be.side(d).wake();
    }

    /** The wrench and the filter card act on the face themselves; any other item opens the side, as a chest opens. */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        return WrenchItem.isWrench(stack) || stack.getItem() instanceof FilterCardItem
                ? InteractionResult.PASS : InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    /** Opens the screen of the side hit. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (player instanceof ServerPlayer server && level.getBlockEntity(pos) instanceof PipeBlockEntity pipe) openSide(server, pipe, sideFromHit(hit, pos));
        return InteractionResult.SUCCESS;
    }

    /** Opens the screen of the pipe's side. */
    public static void openSide(ServerPlayer player, PipeBlockEntity pipe, Direction side) {
        PipeMenu.open(player, new PipeSideHost(pipe, side), Component.translatable("gui.flowline.pipe_config",
                new ItemStack(pipe.getBlockState().getBlock()).getHoverName(), Component.translatable("direction.flowline." + side.getName())));
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        return true;
    }

    /** A pipe gives a full signal while any of its sides signals. */
    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        if (!(level.getBlockEntity(pos) instanceof PipeBlockEntity pipe)) return 0;
        for (Direction d : Direction.values()) if (pipe.side(d).signalling) return 15;
        return 0;
    }

    /**
     * Works out each face of the pipe at pos: another pipe of its type or a curve on the face, with
     * a fitting colour, a block with a handler it carries (an extract side shows as such), or nothing.
     */
    public static void updateConnections(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof PipeBlock pipe) || !(level instanceof ServerLevel server)
                || !(level.getBlockEntity(pos) instanceof PipeBlockEntity be)) return;
        BlockState next = state;
        CurveData curves = CurveData.get(server);
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            Conn conn = Conn.NONE;
            SideConfig cfg = be.side(d);
            OptionalLong node = curves.nodeAtPipeFace(pos, d);
            if (cfg.mode == SideMode.DISCONNECTED) {
                conn = Conn.NONE;
            } else if (node.isPresent()) {
                List<CurveEdge> edges = curves.graph().edgesAt(node.getAsLong());
                if (edges.stream().anyMatch(e -> PipeNetwork.fits(be.color(), curves.info(e.id()).color()))) conn = Conn.PIPE;
            } else if (level.getBlockState(n).getBlock() instanceof PipeBlock other) {
                if (other.type == pipe.type && level.getBlockEntity(n) instanceof PipeBlockEntity them
                        && them.side(d.getOpposite()).mode != SideMode.DISCONNECTED
                        && PipeNetwork.fits(be.color(), them.color())) conn = Conn.PIPE;
            } else if (pipe.type.hasEndpoint(server, n, d.getOpposite())) {
                conn = cfg.mode == SideMode.EXTRACT ? Conn.EXTRACT : Conn.ENDPOINT;
            }
            next = next.setValue(prop(d), conn);
        }
        if (next != state) {
            level.setBlock(pos, next, Block.UPDATE_CLIENTS);
            PipeNetwork.invalidate(server, pos);
            // A pipe attached to no block stops ticking, so its sides stop signalling here.
            boolean signalled = false;
            for (Direction d : Direction.values()) {
                if (next.getValue(prop(d)).isEndpoint()) return;
                signalled |= be.side(d).signalling;
                be.side(d).signalling = false;
            }
            if (signalled) level.updateNeighborsAt(pos, pipe);
        }
    }

    /**
     * Sets a side's mode. A side that stops extracting hands back every upgrade but the filter
     * ones, to the player or onto the ground.
     */
    public static void setMode(PipeBlockEntity pipe, Direction side, SideMode mode, @Nullable Player player) {
        SideConfig cfg = pipe.side(side);
        if (mode != SideMode.EXTRACT) {
            for (int i = 0; i < 6; i++) {
                int slot = PipeBlockEntity.upgradeSlot(side, i);
                ItemStack stack = pipe.upgrades().getItem(slot);
                if (stack.isEmpty() || UpgradeItem.typeOf(stack) == UpgradeType.FILTER) continue;
                giveBack(pipe, pipe.upgrades().removeItemNoUpdate(slot), player);
            }
            pipe.upgrades().setChanged();
        }
        cfg.mode = mode;
        cfg.resetRuntime();
        pipe.setChanged();
        updateConnections(pipe.getLevel(), pipe.getBlockPos());
        PipeNetwork.invalidateAll();
    }

    static void giveBack(PipeBlockEntity pipe, ItemStack stack, @Nullable Player player) {
        if (player != null) {
            player.getInventory().placeItemBackInInventory(stack);
        } else {
            BlockPos pos = pipe.getBlockPos();
            pipe.getLevel().addFreshEntity(new ItemEntity(pipe.getLevel(), pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
        }
    }
}
