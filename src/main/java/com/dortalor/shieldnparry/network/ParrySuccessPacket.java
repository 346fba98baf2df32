/*
 * Plays the client-side reaction to a successful parry: a cooldown HUD animation in its success
 * style, a configurable sound and an optional screen flash. The server sends the blocked damage,
 * the cooldown and a freeze duration. Only the cooldown and freeze duration are read when handling
 * it, while sound, volume and flash settings come from the client config.
 */
package com.dortalor.shieldnparry.network;

import com.dortalor.shieldnparry.ClientConfig;
import com.dortalor.shieldnparry.client.ParryGuiRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ParrySuccessPacket(
        float blockedDamage,
        int cooldownTicks,
        int freezeDuration
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ParrySuccessPacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("shieldnparry", "parry_success"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ParrySuccessPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeFloat(p.blockedDamage());
                buf.writeInt(p.cooldownTicks());
                // The float comes first, then the two ints, and the decoder below must read them
                // in the same order.
                buf.writeInt(p.freezeDuration());
            },
            buf -> new ParrySuccessPacket(buf.readFloat(), buf.readInt(), buf.readInt())
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(ParrySuccessPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            // Returns early without a local player, so the HUD, sound and flash are all skipped.
            if (mc.player == null) return;

            // Start HUD animation
            ParryGuiRenderer.startAnimation(packet.cooldownTicks(), ParryGuiRenderer.ANIMATION_SUCCESS);

            // Play configurable success sound
            String soundId = ClientConfig.getParrySuccessSound();
            SoundEvent sound = SoundEvent.createVariableRangeEvent(ResourceLocation.parse(soundId));
            // The volume is the configured multiplier, and the pitch is randomized between 0.9 and
            // 1.1.
            mc.player.playSound(sound, (float) ClientConfig.getSoundVolumeMultiplier(), 0.9f + mc.player.getRandom().nextFloat() * 0.2f);

            // Trigger screen flash, optionally matching the freeze duration
            int duration = ClientConfig.flashMatchesFreeze() ? Math.max(packet.freezeDuration(), 4) : ClientConfig.getFlashDuration();
            // When the flash follows the freeze, the length never drops below 4 ticks, so a freeze
            // of 2 gives 4 and a freeze of 10 gives 10. Otherwise the configured flash duration is
            // used, and a value of zero or less skips the flash entirely.
            if (duration > 0) {
                ParryGuiRenderer.startFlash(duration, ClientConfig.getFlashIntensity());
            }
        });
    }
}
