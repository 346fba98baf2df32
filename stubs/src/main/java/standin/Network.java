// Host side of the stand-in game: plays NeoForge's payload layer. Every payload is encoded with its
// registered codec into a real byte buffer and decoded on the other side before its handler runs;
// a payload sent the wrong way, or not registered, is refused.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class Network {
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, boolean toServer,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version) {}

    private static final Map<ResourceLocation, Registration<?>> registrations = new LinkedHashMap<>();
    /** Failures of enqueued work; like NeoForge, they end that task only. */
    public static final List<Throwable> failedWork = new ArrayList<>();
    /** The server player of this JVM's client, when there is one. */
    static ServerPlayer local;

    public static void register(Registration<?> registration) {
        registrations.put(registration.type().id(), registration);
    }

    public static Collection<Registration<?>> registrations() { return registrations.values(); }

    /** A to-server payload from the local client. */
    public static void sendToServer(CustomPacketPayload payload) {
        if (local == null) throw new IllegalStateException("No client is connected to send " + payload.type().id());
        sendFromClient(local, payload);
    }

    /** A to-server payload from the client of any player. */
    public static void sendFromClient(ServerPlayer sender, CustomPacketPayload payload) {
        deliver(registration(payload, true), payload, sender);
    }

    /** Recorded on the player's connection; handled by this JVM's client when it is the local player. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Registration<?> registration = registration(payload, false);
        player.connection.sentPayloads.add(payload);
        if (player == local) deliver(registration, payload, Minecraft.getInstance().player);
        else roundTrip(registration, payload);
    }

    private static Registration<?> registration(CustomPacketPayload payload, boolean toServer) {
        Registration<?> registration = registrations.get(payload.type().id());
        if (registration == null || registration.toServer() != toServer) {
            throw new UnsupportedOperationException("Payload " + payload.type().id() + " may not be sent to the "
                    + (toServer ? "server" : "client"));
        }
        return registration;
    }

    private static <T extends CustomPacketPayload> void deliver(Registration<T> registration, CustomPacketPayload payload, Player receiver) {
        registration.handler().handle(roundTrip(registration, payload), new Context(receiver));
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T roundTrip(Registration<T> registration, CustomPacketPayload payload) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        registration.codec().encode(buf, (T) payload);
        T decoded = registration.codec().decode(buf);
        if (buf.readableBytes() != 0) {
            throw new IllegalStateException(payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        }
        return decoded;
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            // The task runs at once on the calling thread before the handler returns, while
            // NeoForge hands it to the game's main thread.
            try {
                task.run();
                return CompletableFuture.completedFuture(null);
            } catch (RuntimeException e) {
                failedWork.add(e);
                return CompletableFuture.failedFuture(e);
            }
        }
    }

    private Network() {}
}
