/*
 * Runs the mod on a dedicated server. With no client, only ShieldnParry is constructed, no key
 * mappings or client subscribers are registered, and the payload registration and the damage and
 * tick handlers are still subscribed on their buses. A remote player then charges and releases a
 * bash, which must produce the same sounds, velocity, damage and effect packets as BashTest's
 * local run, with no failed packet work.
 */
package com.dortalor.shieldnparry;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dortalor.shieldnparry.network.BashChargePacket;
import com.dortalor.shieldnparry.network.BashEffectPacket;
import com.dortalor.shieldnparry.network.BashReleasePacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.monster.Zombie;
import net.neoforged.api.distmarker.Dist;
import standin.Network;
import standin.Recorded;

class DedicatedServerTest extends GameTestBase {
    @BeforeAll
    static void startGame() { start(Dist.DEDICATED_SERVER); }

    @Test
    void modLoadsWithoutClientClasses() {
        assertNull(game.minecraft);
        assertEquals(List.of(ShieldnParry.class), game.mods.stream().map(Object::getClass).toList());
        assertTrue(game.keyMappings.isEmpty());
        assertTrue(game.subscribers.keySet().stream().noneMatch(
                k -> k.startsWith("ClientModEvents.") || k.startsWith("ParryGuiRenderer.") || k.startsWith("ShieldnParryClient.")));
        // Payloads are registered on the mod bus, and the three handlers below listen on the game
        // bus.
        assertEquals("MOD", game.subscribers.get("NetworkHandler.registerPayloads"));
        for (String k : List.of("PlayerBashHandler.serverTick", "PlayerBashHandler.onLivingDamage", "ModEvents.onDamage"))
            assertEquals("GAME", game.subscribers.get(k), k);
    }

    @Test
    void remotePlayerBashes() {
        ServerPlayer p = equip(game.joinRemote(), sword(), shield());
        p.startUsingItem(InteractionHand.OFF_HAND);
        Zombie zb = zombieAt(1.3);
        // The remote player's packets go through the same server handlers that a local client's
        // packets reach.
        Network.sendFromClient(p, new BashChargePacket(true));
        game.tick(100);
        assertEquals(List.of("shieldnparry:shield_charging", "shieldnparry:shield_charging", "shieldnparry:shield_charged"),
                game.overworld().sounds.stream().map(Recorded.Sound::id).toList());
        Network.sendFromClient(p, new BashReleasePacket(.66f));
        assertEquals(0.8 + 1.7 * .66f, p.getDeltaMovement().z, 1e-6);
        game.tick(2);
        assertEquals(18.75f, zb.getHealth());
        assertEquals(List.of(new BashEffectPacket(119, 1), new BashEffectPacket(118, 1)), sent(p, BashEffectPacket.class));
        // No packet handler failed, so nothing in the bash path needs client-only classes.
        assertTrue(Network.failedWork.isEmpty());
    }
}
