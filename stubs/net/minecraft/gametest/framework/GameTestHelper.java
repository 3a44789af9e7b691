/*
 * Stand-in of the game API: what a running game test works through: its level, positions relative
 * to its structure's origin (rotation none), checks, its sequences and its result. The game test
 * server ticks it.
 */
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    final List<GameTestSequence> sequences = new ArrayList<>();
    /** Ticks since the test's function ran. */
    int tick;
    boolean done;
    @Nullable Throwable error;
    /** The last failed check of a waiting step, reported if the test times out. */
    @Nullable GameTestAssertException lastCheck;

    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    /** A player standing at the test's origin, in the given game mode. */
    public net.minecraft.world.entity.player.Player makeMockPlayer(net.minecraft.world.level.GameType mode) {
        var player = new net.neoforged.neoforge.common.util.FakePlayer(level,
                new com.mojang.authlib.GameProfile(java.util.UUID.randomUUID(), "test-mock-player"));
        player.setGameMode(mode);
        player.snapTo(origin.getX() + 0.5, origin.getY() + 1, origin.getZ() + 0.5);
        return player;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public BlockPos absolutePos(BlockPos relative) {
        return relative.offset(origin.getX(), origin.getY(), origin.getZ());
    }

    public BlockPos relativePos(BlockPos absolute) {
        return absolute.offset(-origin.getX(), -origin.getY(), -origin.getZ());
    }

    public Vec3 absoluteVec(Vec3 relative) {
        return relative.add(origin.getX(), origin.getY(), origin.getZ());
    }

    public Vec3 relativeVec(Vec3 absolute) {
        return absolute.add(-origin.getX(), -origin.getY(), -origin.getZ());
    }

    public void setBlock(BlockPos relative, Block block) {
        level.setBlock(absolutePos(relative), block.defaultBlockState(), Block.UPDATE_ALL);
    }

    public BlockState getBlockState(BlockPos relative) {
        return level.getBlockState(absolutePos(relative));
    }

    public <T extends BlockEntity> T getBlockEntity(BlockPos relative, Class<T> type) {
        BlockEntity be = level.getBlockEntity(absolutePos(relative));
        if (!type.isInstance(be)) fail("Expected a " + type.getSimpleName() + " at " + relative + ", got " + be);
        return type.cast(be);
    }

    public ItemEntity spawnItem(Item item, float x, float y, float z) {
        Vec3 at = absoluteVec(new Vec3(x, y, z));
        ItemEntity entity = new ItemEntity(level, at.x, at.y, at.z, new ItemStack(item, 1));
        level.addFreshEntity(entity);
        return entity;
    }

    public void assertTrue(boolean condition, String message) {
        if (!condition) fail(message);
    }

    public void assertBlockNotPresent(Block block, BlockPos relative) {
        if (getBlockState(relative).is(block)) fail("Did not expect " + block + " at " + relative);
    }

    public void fail(String message) {
        throw new GameTestAssertException(Component.literal(message), tick);
    }

    /** Passes the test; a test's first result stands. */
    public void succeed() {
        done = true;
    }

    /** Passes the test on the first tick the checks hold. */
    public void succeedWhen(Runnable checks) {
        startSequence().thenWaitUntil(checks).thenSucceed();
    }

    public GameTestSequence startSequence() {
        GameTestSequence sequence = new GameTestSequence(this);
        sequences.add(sequence);
        return sequence;
    }

    /** Fails the test with the error, unless it already has a result. */
    void fail(Throwable e) {
        if (done) return;
        done = true;
        error = e;
    }
}
