/*
 * Tests curves on the running game server. A chest-to-chest curve is laid with a CurveRig place
 * payload. Cycling its start end to extract carries the chest's items along it. The level's
 * CurveData is saved with the world and read back from disk unchanged. A watching player's client
 * receives curve changes, drops them when it moves away, and gets them again on return. All curve
 * tests share LEVEL and its CurveData, so each one builds at its own offset from
 * GameServer.area().
 */
package com.fendedor.flowline.curved;

import static com.fendedor.flowline.curved.CurveRig.LEVEL;
import static com.fendedor.flowline.curved.CurveRig.data;
import static com.fendedor.flowline.curved.CurveRig.edgesAt;
import static com.fendedor.flowline.curved.CurveRig.error;
import static com.fendedor.flowline.curved.CurveRig.face;
import static com.fendedor.flowline.curved.CurveRig.free;
import static com.fendedor.flowline.curved.CurveRig.nodeAt;
import static com.fendedor.flowline.curved.CurveRig.place;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fendedor.flowline.GameServer;
import com.fendedor.flowline.client.ClientCurves;
import com.fendedor.flowline.network.curve.CurveBreakPayload;
import com.fendedor.flowline.network.curve.CurveEndPayload;
import com.fendedor.flowline.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Curves at work, on disk and on the client: a curved end moving items, save and load, sync. */
class CurveDataTest {
    /**
     * Four blocks south of the area origin; the second chest is seven blocks east of it.
     */
    private final BlockPos from = GameServer.area().offset(0, 0, 4);
    private final BlockPos to = from.relative(Direction.EAST, 7);
    /**
     * 0.9375 puts the start a sixteenth in from the chest's east side; the far end uses 0.0625, a
     * sixteenth in from the west side of the other chest.
     */
    private final Vec3 fromFace = new Vec3(from.getX() + 0.9375, from.getY() + 0.5, from.getZ() + 0.5);
    /**
     * The player stands four blocks east and three south of the first chest, beside the middle of
     * the curve, holding 64 item pipes.
     */
    private final ServerPlayer player = CurveRig.player(from.offset(4, 0, 3), 64);

    /** A chest, a curve from its east face to the west face of a chest seven blocks on, and that chest. */
    private void chestToChest() {
        LEVEL.setBlockAndUpdate(from, Blocks.CHEST.defaultBlockState());
        LEVEL.setBlockAndUpdate(to, Blocks.CHEST.defaultBlockState());
        // error returns null when the place request is carried out.
        assertNull(error(place(face(fromFace, from, Direction.EAST),
                face(new Vec3(to.getX() + 0.0625, to.getY() + 0.5, to.getZ() + 0.5), to, Direction.WEST))));
    }

    private ChestBlockEntity chest(BlockPos pos) {
        return (ChestBlockEntity) LEVEL.getBlockEntity(pos);
    }

    @Test
    void aCurvedEndCycledToExtractMovesTheChestsItemsThroughTheCurve() {
        chestToChest();
        chest(from).setItem(0, new ItemStack(Items.DIAMOND, 8));
        GameServer.tick(40);
        // A newly laid end inserts, so 40 ticks move nothing out of the source chest.
        assertEquals(8, chest(from).countItem(Items.DIAMOND), "an inserting end pulls nothing");
        assertNull(error(new CurveEndPayload(1, nodeAt(fromFace).id(), CurveEndPayload.Action.CYCLE)));
        // After the cycle makes the end extract, 200 ticks are enough for all 8 diamonds to cross
        // the curve.
        GameServer.tick(200);
        assertEquals(8, chest(to).countItem(Items.DIAMOND));
    }

    @Test
    void theLevelsCurvesAreSavedWithTheWorldAndReadBackExactly() {
        chestToChest();
        // An upgrade in the end's inventory makes the saved data hold more than the graph, so the
        // round trip checks end inventories too.
        data().end(nodeAt(fromFace).id()).orElseThrow().upgrades().setItem(0, new ItemStack(ModItems.SPEED_UPGRADE.get()));
        MinecraftServer server = GameServer.get();
        server.saveEverything();
        // A new DimensionDataStorage on the world's data folder reads from disk, not from the live
        // instance; comparing both save outputs checks that nothing is lost or changed.
        CurveData read = new DimensionDataStorage(server.getWorldPath(LevelResource.ROOT).resolve("data")).get(CurveData.DATA_TYPE);
        assertEquals(data().save(new CompoundTag()), read.save(new CompoundTag()));
    }

    @Test
    void playersWatchingAChunkGetItsCurveChangesAndForgetItWhenTheyLeave() {
        ServerPlayer watcher = GameServer.player(from);
        // The watcher is added to the level so chunk tracking applies to it, and it is removed in
        // finally so later tests do not see it.
        LEVEL.addNewPlayer(watcher);
        try {
            // Two blocks up and one east of the chest face, a free spot for a three-block straight
            // curve.
            Vec3 a = fromFace.add(1, 2, 0);
            assertNull(error(place(free(a), free(a.add(3, 0, 0)))));
            long edge = edgesAt(a).get(0).id();
            // One tick lets the change reach ClientCurves.
            GameServer.tick(1);
            assertNotNull(ClientCurves.INSTANCE.edge(edge), "the new curve reaches the client");

            // 400 blocks east puts the watcher far from the curve's chunk, so the client drops it.
            watcher.setPos(from.getX() + 400, from.getY(), from.getZ());
            GameServer.tick(1);
            assertNull(ClientCurves.INSTANCE.edge(edge), "chunks no longer watched are forgotten");
            watcher.setPos(from.getX(), from.getY(), from.getZ());
            GameServer.tick(1);
            assertNotNull(ClientCurves.INSTANCE.edge(edge), "and sent again when watched again");

            // Breaking through the payload removes the edge server-side, and the next tick removes
            // it from the client too.
            assertNull(error(new CurveBreakPayload(1, edge)));
            GameServer.tick(1);
            assertNull(ClientCurves.INSTANCE.edge(edge), "a broken curve is taken away");
        } finally {
            LEVEL.removePlayerImmediately(watcher);
        }
    }
}
