/*
 * Client-to-server signal that a charged shield bash starts or stops, encoded as a single boolean.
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
 * A start value of true begins charging and false stops it; a release with a charge amount travels
 * separately as BashReleasePacket.
 */
public record BashChargePacket(boolean start) implements CustomPacketPayload {
    /**
     * Must match the registration in NetworkHandler, which routes this id to handle.
     */
    public static final Type<BashChargePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("shieldnparry", "bash_charge"));

    public static final StreamCodec<RegistryFriendlyByteBuf, BashChargePacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> buf.writeBoolean(packet.start),
            buf -> new BashChargePacket(buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(BashChargePacket packet, IPayloadContext context) {
        // Runs on the server main thread; only a ServerPlayer sender is passed to
        // PlayerBashHandler, and otherwise the packet does nothing.
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player instanceof ServerPlayer serverPlayer) {
                if (packet.start) PlayerBashHandler.startChargingBash(serverPlayer);
                else PlayerBashHandler.stopChargingBash(serverPlayer);
            }
        });
    }
}
