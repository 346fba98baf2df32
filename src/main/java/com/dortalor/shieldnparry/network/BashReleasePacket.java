/*
 * Client-to-server notice that a charged bash was released, carrying the charge level as one
 * float.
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

/**
 * chargePercent is passed to releaseChargedBash unchanged; its range is handled there and is not
 * checked here.
 */
public record BashReleasePacket(float chargePercent) implements CustomPacketPayload {
    public static final Type<BashReleasePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("shieldnparry", "bash_release"));

    /**
     * A single float is written and read, so the codec carries chargePercent exactly.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BashReleasePacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> buf.writeFloat(packet.chargePercent),
            buf -> new BashReleasePacket(buf.readFloat())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(BashReleasePacket packet, IPayloadContext context) {
        // Queued onto the server main thread, and dropped if the sender is not a ServerPlayer.
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player instanceof ServerPlayer serverPlayer) {
                PlayerBashHandler.releaseChargedBash(serverPlayer, packet.chargePercent);
            }
        });
    }
}
