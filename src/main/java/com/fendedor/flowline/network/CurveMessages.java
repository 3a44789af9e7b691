/*
 * Binds each curve payload type to its codec and handler. The client's requests are each wrapped
 * by server(), which runs the matching CurveEdits operation as the sending player and replies with
 * a CurveResultPayload carrying that request's id, so the client can match a verdict to what it
 * asked. The server's payloads update the shared ClientCurves.INSTANCE: they record the last
 * verdict, apply a chunk's edge and node changes, or forget a chunk.
 */
package com.fendedor.flowline.network;

import com.fendedor.flowline.client.ClientCurves;
import com.fendedor.flowline.curved.CurveEdits;
import com.fendedor.flowline.curved.EditResult;
import com.fendedor.flowline.network.curve.CurveBreakPayload;
import com.fendedor.flowline.network.curve.CurveEdgesPayload;
import com.fendedor.flowline.network.curve.CurveEndPayload;
import com.fendedor.flowline.network.curve.CurveForceJointPayload;
import com.fendedor.flowline.network.curve.CurveForgetPayload;
import com.fendedor.flowline.network.curve.CurveInsertPayload;
import com.fendedor.flowline.network.curve.CurvePaintPayload;
import com.fendedor.flowline.network.curve.CurvePlacePayload;
import com.fendedor.flowline.network.curve.CurveRemovePayload;
import com.fendedor.flowline.network.curve.CurveResultPayload;
import com.fendedor.flowline.network.curve.CurveTranslatePayload;

import java.util.function.Function;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Every curve packet, registered: the client's requests to the server's edits, the server's verdict
 * back to the requester, and the synced curves out to the client.
 */
final class CurveMessages {
    private CurveMessages() {
    }

    /**
     * Registers eight client-to-server edit requests and three server-to-client updates. Each
     * request handler is built from an accessor for the payload's request id and the edit to run.
     */
    static void register(PayloadRegistrar registrar) {
        registrar.playToServer(CurvePlacePayload.TYPE, CurvePlacePayload.STREAM_CODEC,
                server(CurvePlacePayload::requestId, (player, p) -> CurveEdits.place(player, p.request())));
        registrar.playToServer(CurveBreakPayload.TYPE, CurveBreakPayload.STREAM_CODEC,
                server(CurveBreakPayload::requestId, (player, p) -> CurveEdits.breakEdge(player, p.edge())));
        registrar.playToServer(CurveInsertPayload.TYPE, CurveInsertPayload.STREAM_CODEC,
                server(CurveInsertPayload::requestId, (player, p) -> CurveEdits.insert(player, p.edge(), p.segment(), p.along())));
        registrar.playToServer(CurveRemovePayload.TYPE, CurveRemovePayload.STREAM_CODEC,
                server(CurveRemovePayload::requestId, (player, p) -> CurveEdits.removeNode(player, p.node())));
        registrar.playToServer(CurveTranslatePayload.TYPE, CurveTranslatePayload.STREAM_CODEC,
                server(CurveTranslatePayload::requestId, (player, p) -> CurveEdits.translate(player, p.node(), p.pos(), p.face())));
        registrar.playToServer(CurveForceJointPayload.TYPE, CurveForceJointPayload.STREAM_CODEC,
                server(CurveForceJointPayload::requestId, (player, p) -> CurveEdits.forceJoint(player, p.node(), p.desired())));
        registrar.playToServer(CurveEndPayload.TYPE, CurveEndPayload.STREAM_CODEC,
                server(CurveEndPayload::requestId, (player, p) -> switch (p.action()) {
                    case OPEN -> CurveEdits.openEnd(player, p.node());
                    case CYCLE -> CurveEdits.cycleEnd(player, p.node());
                    case CARD -> CurveEdits.useCardOnEnd(player, p.node(), InteractionHand.MAIN_HAND);
                }));
        registrar.playToServer(CurvePaintPayload.TYPE, CurvePaintPayload.STREAM_CODEC,
                server(CurvePaintPayload::requestId, (player, p) -> CurveEdits.paint(player, p.edge(), p.hand())));
        // Only one verdict is kept, so a later result overwrites an earlier one whatever its
        // request id.
        registrar.playToClient(CurveResultPayload.TYPE, CurveResultPayload.STREAM_CODEC,
                (p, c) -> ClientCurves.INSTANCE.lastResult = p);
        registrar.playToClient(CurveEdgesPayload.TYPE, CurveEdgesPayload.STREAM_CODEC,
                (p, c) -> ClientCurves.INSTANCE.apply(p));
        registrar.playToClient(CurveForgetPayload.TYPE, CurveForgetPayload.STREAM_CODEC,
                (p, c) -> ClientCurves.INSTANCE.forget(p.chunk()));
    }

    /** Runs the edit and answers its requester with the verdict. */
    static <T extends CustomPacketPayload> IPayloadHandler<T> server(
            Function<T, Integer> requestId,
            Edit<T> edit
    ) {
        return (payload, context) -> {
            // When the player is null there is no one to act as or reply to, so the request is
            // dropped without a verdict.
            ServerPlayer player = (ServerPlayer) context.player();
            if (player == null) return;
            EditResult result = edit.run(player, payload);
            // The error is sent as an int: 0 when the result has no error, otherwise the error's
            // code(), so 0 stands for no error on the wire. The denied and missing values pass
            // through unchanged.
            ModNetwork.sendToPlayer(player, new CurveResultPayload(
                    requestId.apply(payload),
                    result.error() == null ? 0 : result.error().code(),
                    result.denied(),
                    result.missing()));
        };
    }

    /**
     * The edit for one payload type. Given the sending player and the decoded payload, it returns
     * the EditResult that server() turns into the reply.
     */
    interface Edit<T> {
        EditResult run(ServerPlayer player, T payload);
    }
}
