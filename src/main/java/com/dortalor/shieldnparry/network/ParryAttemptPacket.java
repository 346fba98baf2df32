/*
 * Client-to-server parry request whose only payload is a client-side timestamp, encoded as one
 * long.
 */
package com.dortalor.shieldnparry.network;

import com.dortalor.shieldnparry.handler.PlayerParryHandler;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ParryAttemptPacket(long clientTimestamp) implements CustomPacketPayload {
    /**
     * Registered as client-to-server under this id in NetworkHandler.
     */
    public static final Type<ParryAttemptPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("shieldnparry", "parry_attempt"));

    /**
     * Writes and reads exactly eight bytes for the timestamp.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ParryAttemptPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> buf.writeLong(packet.clientTimestamp),
            buf -> new ParryAttemptPacket(buf.readLong())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Unlike the bash request, this forwards the timestamp to attemptParry along with the player.
     * The call runs on the server main thread and only for a ServerPlayer sender.
     */
    public static void handle(ParryAttemptPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player instanceof ServerPlayer serverPlayer) {
                PlayerParryHandler.attemptParry(serverPlayer, packet.clientTimestamp);
            }
        });
    }
}
