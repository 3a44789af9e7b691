/*
 * Stand-in of NeoForge: binds payload types to their codecs and handlers, and delivers payloads
 * between the server and the client in this process: each is encoded with its type's codec into a
 * buffer, decoded (every byte must be read) and handled at once on the calling, main thread.
 */
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private static final Map<CustomPacketPayload.Type<?>, Binding<?>> TO_SERVER = new HashMap<>();
    private static final Map<CustomPacketPayload.Type<?>, Binding<?>> TO_CLIENT = new HashMap<>();

    private record Binding<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                          IPayloadHandler<T> handler) {
        @SuppressWarnings("unchecked")
        void deliver(CustomPacketPayload payload, Player player) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
            codec.encode(buf, (T) payload);
            T received = codec.decode(buf);
            int left = buf.readableBytes();
            buf.release();
            if (left > 0) throw new IllegalStateException(left + " bytes left unread in " + payload.type().id());
            handler.handle(received, () -> player);
        }
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_SERVER.put(type, new Binding<>(codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_CLIENT.put(type, new Binding<>(codec, handler));
        return this;
    }

    /** Sends the payload to the server (from the player's client) or to the player's client. */
    public static void deliver(CustomPacketPayload payload, boolean toServer, Player player) {
        Binding<?> binding = (toServer ? TO_SERVER : TO_CLIENT).get(payload.type());
        if (binding == null) throw new IllegalStateException("No payload " + payload.type().id() + " registered to the " + (toServer ? "server" : "client"));
        binding.deliver(payload, player);
    }
}
