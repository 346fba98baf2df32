/*
 * Plays the client-side reaction to a failed parry: a cooldown HUD animation in its failure style,
 * a failure sound, and a downward smoke burst around the player. The server sends three values in
 * a fixed binary order, and the handler runs on the main client thread through the payload
 * context. The burst grows with the damage taken, and the sound only plays once a local player
 * exists.
 */
package com.dortalor.shieldnparry.network;

import com.dortalor.shieldnparry.ClientConfig;
import com.dortalor.shieldnparry.client.ParryGuiRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ParryFailurePacket(int lockTicks, float damageTaken, int cooldownTicks) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ParryFailurePacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("shieldnparry", "parry_failure"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ParryFailurePacket> STREAM_CODEC =
            StreamCodec.of((buf, packet) -> {
                // The write order int, float, int must match the read order in the decoder below,
                // or the fields would be read back as the wrong values.
                buf.writeInt(packet.lockTicks());
                buf.writeFloat(packet.damageTaken());
                buf.writeInt(packet.cooldownTicks());
            }, buf -> new ParryFailurePacket(buf.readInt(), buf.readFloat(), buf.readInt()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ParryFailurePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            // Without a local player, for example before a world is loaded, nothing is shown or
            // played.
            if (mc.player == null) return;

            ParryGuiRenderer.startAnimation(packet.cooldownTicks(), ParryGuiRenderer.ANIMATION_FAIL);

            // Play configurable failure sound
            String soundId = ClientConfig.getParryFailureSound();
            SoundEvent sound =
                    SoundEvent.createVariableRangeEvent(ResourceLocation.parse(soundId));
            mc.player.playSound(sound, (float) ClientConfig.getSoundVolumeMultiplier(),
                    0.9f + mc.player.getRandom().nextFloat() * 0.2f);

            // Spawn failure particles
            if (context.player() != null && context.player().level().isClientSide()) {
                // The cast to ClientLevel relies on the isClientSide check just above.
                ClientLevel level = (ClientLevel) context.player().level();
                double x = context.player().getX();
                double y = context.player().getY();
                double z = context.player().getZ();

                // Failure burst: smoke with spit highlights, scaled by damage taken.
                int failParticles = 20 + (int)(packet.damageTaken() * 2);
                // The count is 20 plus twice the damage, truncated, so 7.5 damage gives 20 + 15 =
                // 35 smoke particles.
                for (int i = 0; i < failParticles; i++) {
                    // Positions are spread up to 0.5 blocks sideways on each horizontal axis and
                    // from the feet up to 1.8 blocks high.
                    double px = x + (Math.random() - 0.5) * 1.0;
                    double py = y + Math.random() * 1.8;
                    double pz = z + (Math.random() - 0.5) * 1.0;
                    double dx = (Math.random() - 0.5) * 0.1;
                    double dy = -0.1; // Down
                    double dz = (Math.random() - 0.5) * 0.1;

                    level.addParticle(ParticleTypes.SMOKE, px, py, pz, dx, dy, dz);
                    // Every fifth particle (i = 0, 5, 10, …) also gets a spit particle moving
                    // twice as fast, so 35 smoke particles come with 7 spit particles.
                    if (i % 5 == 0) {
                        level.addParticle(ParticleTypes.SPIT, px, py, pz, dx * 2, dy * 2, dz * 2);
                    }
                }
            }
        });
    }
}
