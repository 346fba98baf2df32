/*
 * Server-to-client result of a bash. It updates the client's bash cooldown and starts the cooldown
 * animation, and on a hit it plays a screen flash and crit particles around the player.
 */
package com.dortalor.shieldnparry.network;

import com.dortalor.shieldnparry.ClientConfig;
import com.dortalor.shieldnparry.client.ClientModEvents;
import com.dortalor.shieldnparry.client.ParryGuiRenderer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record BashEffectPacket(int bashCooldown, int hits) implements CustomPacketPayload {
    public static final Type<BashEffectPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("shieldnparry", "shield_bash_effect"));

    /**
     * Encodes cooldown and then hits as two ints; the decoder reads them in the same order, which
     * the record's argument order relies on.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BashEffectPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeInt(packet.bashCooldown);
                buf.writeInt(packet.hits);
            },
            buf -> new BashEffectPacket(buf.readInt(), buf.readInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(BashEffectPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The cooldown is stored even when it is zero, while the GUI animation starts only for
            // a positive value.
            ClientModEvents.setClientBashCooldown(packet.bashCooldown);

            if (packet.bashCooldown > 0) {
                ParryGuiRenderer.startAnimation(packet.bashCooldown, ParryGuiRenderer.ANIMATION_BASH);
            }

            if (packet.hits > 0) {
                // The effects need a client-side level, because spawnHitParticles casts the level
                // to ClientLevel.
                if (context.player() != null && context.player().level().isClientSide()) {
                    ParryGuiRenderer.startFlash(6, ClientConfig.getFlashIntensity());
                    spawnHitParticles(context.player(), packet.hits);
                }
            }
        });
    }

    /**
     * Repeats the client-side check so the cast below never meets a server level.
     */
    private static void spawnHitParticles(Player player, int hits) {
        if (player.level().isClientSide()) {
            ClientLevel level = (ClientLevel) player.level();
            double x = player.getX();
            double y = player.getY() + 1.0;
            double z = player.getZ();

            // Five crit particles are spawned per hit, so 3 hits give 15. They are scattered
            // within 1.5 blocks horizontally and 1 to 3 blocks above the player's feet, and drift
            // slightly upward.
            for (int i = 0; i < hits * 5; i++) {
                double offsetX = (Math.random() - 0.5) * 3.0;
                double offsetZ = (Math.random() - 0.5) * 3.0;
                level.addParticle(ParticleTypes.CRIT, x + offsetX, y + Math.random() * 2.0, z + offsetZ, (Math.random() - 0.5) * 0.1, 0.1, (Math.random() - 0.5) * 0.1);
            }
        }
    }
}
