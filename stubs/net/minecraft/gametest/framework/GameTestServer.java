/*
 * Stand-in of the game API: the game test server. Made by the host like the dedicated server, it
 * posts RegisterGameTestsEvent on the mod bus; runTests then runs the tests of each environment
 * as one batch in the overworld: each test's structure is placed at its own spot on a grid north
 * of z 0, the tests' functions run, then every tick their sequences, until each has passed, failed
 * or used up its ticks. It prints each result and a closing count.
 */
package net.minecraft.gametest.framework;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

import org.jetbrains.annotations.Nullable;

public class GameTestServer extends MinecraftServer {
    /** Each test gets a cell this many blocks wide, in rows of ROW cells, at height Y. */
    private static final int CELL = 32, ROW = 16, Y = 64;

    private final Map<Identifier, FunctionGameTestInstance> tests = new LinkedHashMap<>();

    public GameTestServer(Path worldPath, IEventBus modBus) {
        super(worldPath);
        modBus.post(new RegisterGameTestsEvent(tests));
    }

    /** A test's outcome: passed when error is null. */
    public record Result(Identifier id, @Nullable Throwable error) {
    }

    /** Runs every registered test and prints each result, then a line "N passed, N failed". */
    public List<Result> runTests() {
        Map<Object, List<Identifier>> batches = new LinkedHashMap<>();
        tests.forEach((id, test) -> batches.computeIfAbsent(test.info().environment(), e -> new ArrayList<>()).add(id));
        List<Result> results = new ArrayList<>();
        for (List<Identifier> batch : batches.values()) results.addAll(runBatch(batch));
        for (Result r : results) {
            System.out.println(r.error() == null ? r.id() + " passed" : r.id() + " failed: " + r.error());
        }
        long failed = results.stream().filter(r -> r.error() != null).count();
        System.out.println((results.size() - failed) + " passed, " + failed + " failed");
        return results;
    }

    private List<Result> runBatch(List<Identifier> batch) {
        List<GameTestHelper> helpers = new ArrayList<>();
        for (int i = 0; i < batch.size(); i++) {
            BlockPos origin = new BlockPos(i % ROW * CELL, Y, -CELL - i / ROW * CELL);
            GameTestHelper helper = new GameTestHelper(overworld(), origin);
            helpers.add(helper);
            try {
                place(origin, tests.get(batch.get(i)).info().structure());
            } catch (IOException | RuntimeException e) {
                helper.fail(e);
            }
        }
        for (int tick = 0; !helpers.stream().allMatch(h -> h.done); tick++) {
            if (tick > 0) tickServer();
            for (int i = 0; i < batch.size(); i++) {
                if (!helpers.get(i).done) tick(tests.get(batch.get(i)), helpers.get(i), tick);
            }
        }
        List<Result> results = new ArrayList<>();
        for (int i = 0; i < batch.size(); i++) results.add(new Result(batch.get(i), helpers.get(i).error));
        return results;
    }

    /** Runs the function once its setup ticks are over, then its sequences each tick; a throw fails the test. */
    private static void tick(FunctionGameTestInstance test, GameTestHelper h, int tick) {
        TestData<?> info = test.info();
        h.tick = tick - info.setupTicks();
        try {
            if (h.tick == 0) test.run(h);
            else if (h.tick > 0) {
                for (GameTestSequence sequence : List.copyOf(h.sequences)) if (!h.done) sequence.tick();
            }
        } catch (Throwable e) {
            h.fail(e);
        }
        if (!h.done && h.tick >= info.maxTicks()) {
            h.fail(new GameTestAssertException(Component.literal("timed out after " + info.maxTicks() + " ticks"
                    + (h.lastCheck == null ? "" : ": " + h.lastCheck.getMessage())), h.tick));
        }
    }

    /**
     * Places the structure data/NAMESPACE/structure/PATH.nbt (the stand-in reads only empty ones,
     * a size and no blocks): its box is cleared of blocks and entities.
     */
    private void place(BlockPos origin, Identifier structure) throws IOException {
        String path = "data/" + structure.getNamespace() + "/structure/" + structure.getPath() + ".nbt";
        CompoundTag tag;
        try (InputStream in = GameTestServer.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IOException("No structure " + structure);
            tag = NbtIo.read(new DataInputStream(new GZIPInputStream(in)));
        }
        if (!tag.getListOrEmpty("blocks").isEmpty()) throw new IOException("The stand-in places only empty structures: " + structure);
        ListTag size = tag.getListOrEmpty("size");
        BlockPos far = origin.offset((int) size.getDoubleOr(0, 1) - 1, (int) size.getDoubleOr(1, 1) - 1, (int) size.getDoubleOr(2, 1) - 1);
        for (BlockPos pos : BlockPos.betweenClosed(origin, far)) overworld().setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        AABB box = new AABB(origin.getX(), origin.getY(), origin.getZ(), far.getX() + 1, far.getY() + 1, far.getZ() + 1);
        for (Entity entity : overworld().getEntitiesOfClass(Entity.class, box)) entity.discard();
    }
}
