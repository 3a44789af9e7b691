/*
 * Runs survival-style mining of curve nodes and edges on the client. CurveInput's break click
 * calls start, which records the target's kind and id. The per-tick handler then adds the destroy
 * speed of the pipe's block each tick, plays hit sounds and swings, and sends a remove or break
 * payload once progress reaches 1. The static fields hold one target at a time, and progress()
 * lets other code read the fraction. Releasing attack, opening a screen or looking at something
 * else drops the progress, and a short cooldown keeps the next break from starting at once.
 */
package com.fendedor.flowline.client.curve;

import com.fendedor.flowline.client.ClientCurves;
import com.fendedor.flowline.curve.CurveEdge;
import com.fendedor.flowline.curved.CurveCost;
import com.fendedor.flowline.network.ModNetwork;
import com.fendedor.flowline.network.curve.CurveBreakPayload;
import com.fendedor.flowline.network.curve.CurveEdgesPayload;
import com.fendedor.flowline.network.curve.CurveRemovePayload;
import com.fendedor.flowline.pipe.PipeType;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Mines a curve over several ticks while attack is held, at the speed the pipe's block
 * would be mined, and sends the break request once done.
 */
@EventBusSubscriber(modid = "flowline", value = Dist.CLIENT)
public final class CurveBreaking {
    /** Ticks to wait after a break before another may start. */
    private static final int DELAY = 5;

    /** What is being broken; {@code null} when nothing is. */
    @Nullable private static CurveTarget.Kind kind;
    /**
     * Node or edge id of the target; -1 means idle, which both progress() and tick test.
     */
    private static long id = -1;
    /**
     * Accumulated break fraction; the request is sent once it reaches 1 or more.
     */
    private static float progress;
    /**
     * Ticks since start, used to pace the hit sound and swing to every fourth tick.
     */
    private static int ticks;
    /**
     * Cooldown ticks left, counted down every client tick even while idle.
     */
    private static int delay;

    private CurveBreaking() {}

    /** The break fraction for the current target. */
    public static float progress() {
        return id < 0 ? 0 : progress;
    }

    private static long idOf(CurveTarget target) {
        // Nodes and edges are told apart by kind, so one number may name both; same() therefore
        // compares kind as well as id.
        return target.kind == CurveTarget.Kind.NODE ? target.nodeId : target.edgeId;
    }

    private static boolean same(@Nullable CurveTarget target) {
        return target != null && target.kind == kind && idOf(target) == id;
    }

    /** Starts breaking the target, unless it is already being broken or the delay has not run out. */
    public static void start(CurveTarget target) {
        // Clicking again on the target already being mined keeps its progress instead of
        // restarting at zero.
        if (same(target) || delay > 0) {
            return;
        }
        kind = target.kind;
        id = idOf(target);
        progress = 0;
        ticks = 0;
    }

    /**
     * Leaves ticks alone; start zeroes it when the next target begins.
     */
    private static void reset() {
        kind = null;
        id = -1;
        progress = 0;
    }

    /** The pipe type of the target; for a node, that of its first edge. */
    @Nullable
    private static PipeType type(CurveTarget target) {
        ClientCurves curves = ClientCurves.INSTANCE;
        long edge = target.edgeId;
        // A node has no pipe of its own, so it borrows the type of the first edge at it; a node
        // with no edges yields null, and tick then stops the break.
        if (target.kind == CurveTarget.Kind.NODE) {
            List<CurveEdge> at = curves.graph().edgesAt(target.nodeId);
            if (at.isEmpty()) {
                return null;
            }
            edge = at.get(0).id();
        }
        CurveEdgesPayload.EdgeSync sync = curves.edge(edge);
        return sync == null ? null : sync.type();
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        // The cooldown is decremented before the idle check, so it runs down even when nothing is
        // being broken.
        if (delay > 0) {
            delay--;
        }
        if (id < 0) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        CurveTarget target = CurveHighlight.current();
        if (mc.player == null
                || mc.level == null
                || mc.screen != null
                || !mc.options.keyAttack.isDown()
                || !same(target)) {
            reset();
            return;
        }

        PipeType type = type(target);
        // Without a block item for the type there is no destroy speed to use, so the break is
        // dropped.
        if (type == null || !(CurveCost.item(type) instanceof BlockItem item)) {
            reset();
            return;
        }
        // Example: a destroy progress of 0.25 per tick gives 0.25, 0.5, 0.75 and 1.0, so the
        // request goes out on the fourth tick.
        BlockState state = item.getBlock().defaultBlockState();

        // Mines at the rate the player would mine the pipe's block.
        progress += state.getDestroyProgress(mc.player, mc.level, mc.player.blockPosition());

        // The post-increment makes the sound and swing happen on the first tick and then on ticks
        // 4, 8 and so on.
        if (ticks++ % 4 == 0) {
            SoundType sound = state.getSoundType();
            mc.level.playLocalSound(
                    target.pos.x(),
                    target.pos.y(),
                    target.pos.z(),
                    sound.getHitSound(),
                    SoundSource.BLOCKS,
                    (sound.getVolume() + 1) / 8,
                    sound.getPitch() * 0.5f,
                    false);
            mc.player.swing(InteractionHand.MAIN_HAND);
        }

        if (progress >= 1) {
            ModNetwork.sendToServer(
                    target.kind == CurveTarget.Kind.NODE
                            ? new CurveRemovePayload(CurvePlacer.nextRequest(), target.nodeId)
                            : new CurveBreakPayload(CurvePlacer.nextRequest(), target.edgeId));
            // The target may stay highlighted, but id -1 stops further ticks, and the delay blocks
            // start() for the next five ticks.
            reset();
            delay = DELAY;
        }
    }
}
