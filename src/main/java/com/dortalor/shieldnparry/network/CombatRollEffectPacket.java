/*
 * Server-to-client flag telling the client whether a parry succeeded, carried as one boolean.
 */
package com.dortalor.shieldnparry.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The record has no handler of its own; NetworkHandler registers an inline one that calls
 * CompatHandler.onParrySuccess or onParryFailure on the client.
 */
public record CombatRollEffectPacket(boolean success) implements CustomPacketPayload {

    public static final Type<CombatRollEffectPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("shieldnparry", "combatroll_effect"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CombatRollEffectPacket> STREAM_CODEC =
        StreamCodec.of(
            (buf, p) -> buf.writeBoolean(p.success),
            buf -> new CombatRollEffectPacket(buf.readBoolean())
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
