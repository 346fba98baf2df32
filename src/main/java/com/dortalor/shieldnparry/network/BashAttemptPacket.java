/*
 * Client-to-server request for an immediate shield bash; the payload is one long timestamp,
 * written and read in the same order by the codec.
 */
package com.dortalor.shieldnparry.network;

import com.dortalor.shieldnparry.handler.PlayerBashHandler;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record BashAttemptPacket(long clientTimestamp) implements CustomPacketPayload {
    /**
     * The channel id under which NetworkHandler registers this packet as client-to-server.
     */
    public static final Type<BashAttemptPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("shieldnparry", "shield_bash_attempt"));

    public static final StreamCodec<RegistryFriendlyByteBuf, BashAttemptPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> buf.writeLong(packet.clientTimestamp),
            buf -> new BashAttemptPacket(buf.readLong())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The work is queued onto the server's main thread. The timestamp is decoded, but attemptBash
     * receives only the player, and a sender that is not a ServerPlayer is ignored.
     */
    public static void handle(BashAttemptPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player instanceof ServerPlayer serverPlayer) {
                PlayerBashHandler.attemptBash(serverPlayer);
            }
        });
    }
}
