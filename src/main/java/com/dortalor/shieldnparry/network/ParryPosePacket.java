/*
 * Carries one player's parry pose state from the server, a player UUID and a flag, and records it
 * in the client-side parry tracker. The flag decides whether the tracker starts or stops tracking
 * that UUID.
 */
package com.dortalor.shieldnparry.network;

import com.dortalor.shieldnparry.client.ClientParryTracker;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ParryPosePacket(UUID playerId, boolean parrying) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ParryPosePacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("shieldnparry", "parry_pose"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ParryPosePacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeUUID(p.playerId());
                // The UUID is written before the boolean, and the decoder reads them back in that
                // same order.
                buf.writeBoolean(p.parrying());
            },
            buf -> new ParryPosePacket(buf.readUUID(), buf.readBoolean())
    );

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(ParryPosePacket packet, IPayloadContext ctx) {
        // The update is deferred to the main client thread, so the tracker is only changed there.
        ctx.enqueueWork(() -> {
            if (packet.parrying()) ClientParryTracker.start(packet.playerId());
            else ClientParryTracker.stop(packet.playerId());
        });
    }
}
