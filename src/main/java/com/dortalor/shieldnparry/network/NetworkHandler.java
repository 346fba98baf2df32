/*
 * Registers the mod's nine payloads when NeoForge fires the payload registration event, pairing
 * each type id with its codec and handler. The playToServer entries accept packets from clients,
 * and the playToClient entries accept packets from the server.
 */
package com.dortalor.shieldnparry.network;

import com.dortalor.shieldnparry.compat.CompatHandler;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "shieldnparry")
public class NetworkHandler {

    @SubscribeEvent
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // All payloads share the shieldnparry namespace and the version string 1.0.
        PayloadRegistrar registrar = event.registrar("shieldnparry").versioned("1.0");

        registrar.playToServer(ParryAttemptPacket.TYPE, ParryAttemptPacket.STREAM_CODEC, ParryAttemptPacket::handle);
        registrar.playToClient(ParrySuccessPacket.TYPE, ParrySuccessPacket.STREAM_CODEC, ParrySuccessPacket::handle);
        registrar.playToClient(ParryFailurePacket.TYPE, ParryFailurePacket.STREAM_CODEC, ParryFailurePacket::handle);

        registrar.playToClient(CombatRollEffectPacket.TYPE, CombatRollEffectPacket.STREAM_CODEC,
            (packet, context) -> {
                // Handled inline because CombatRollEffectPacket defines no handle method. The work
                // is queued onto the client main thread and skipped when no player is present.
                context.enqueueWork(() -> {
                    if (context.player() != null) {
                        if (packet.success()) {
                            CompatHandler.onParrySuccess(context.player());
                        } else {
                            CompatHandler.onParryFailure(context.player());
                        }
                    }
                });
            });

        // The three bash packets go from client to server, while the bash effect and parry pose
        // packets carry results back to the client.
        registrar.playToServer(BashAttemptPacket.TYPE, BashAttemptPacket.STREAM_CODEC, BashAttemptPacket::handle);
        registrar.playToServer(BashChargePacket.TYPE, BashChargePacket.STREAM_CODEC, BashChargePacket::handle);
        registrar.playToServer(BashReleasePacket.TYPE, BashReleasePacket.STREAM_CODEC, BashReleasePacket::handle);
        registrar.playToClient(BashEffectPacket.TYPE, BashEffectPacket.STREAM_CODEC, BashEffectPacket::handle);
        registrar.playToClient(ParryPosePacket.TYPE, ParryPosePacket.STREAM_CODEC, ParryPosePacket::handle);
    }
}
