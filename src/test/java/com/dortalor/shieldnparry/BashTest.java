/*
 * Drives shield bashes end to end in a client-side game. A local player raises a shield in the off
 * hand and sends charge, release or attempt payloads to the server. Each test then checks the
 * lunge velocity, the sounds and particles recorded in both levels, the damage and slowness dealt
 * to zombies, the shield cooldown and the BashEffectPacket payloads sent back. Every zombie
 * spawned through zombie() goes into a shared static list, so clear() can discard them after each
 * test along with the recorded sounds and particles. Lunge speed along +Z follows 0.8 + 1.7 ×
 * charge throughout.
 */
package com.dortalor.shieldnparry;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dortalor.shieldnparry.client.ClientModEvents;
import com.dortalor.shieldnparry.client.ParryGuiRenderer;
import com.dortalor.shieldnparry.network.BashAttemptPacket;
import com.dortalor.shieldnparry.network.BashChargePacket;
import com.dortalor.shieldnparry.network.BashEffectPacket;
import com.dortalor.shieldnparry.network.BashReleasePacket;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.network.PacketDistributor;
import standin.Recorded;

class BashTest extends GameTestBase {
    /**
     * Shared by every test in the class; it is emptied after each test so zombies never carry
     * over.
     */
    static final List<Zombie> zombies = new ArrayList<>();

    @BeforeAll
    static void startGame() { start(Dist.CLIENT); }

    @AfterEach
    void clear() {
        // A zombie left in the world would stand where a later test's bash can reach it, changing
        // health values and the hits count in BashEffectPacket.
        zombies.forEach(Zombie::discard);
        zombies.clear();
        game.overworld().sounds.clear();
        game.overworld().particles.clear();
        // The client level records its particles separately from the server overworld, so both
        // lists must be cleared.
        game.minecraft.level.particles.clear();
    }

    /**
     * Starting to use the off hand is what counts as a raised shield;
     * noBashWithoutRaisedShieldFullChargeOrOffCooldown shows nothing happens without it.
     */
    static ServerPlayer raised(ItemStack main) {
        ServerPlayer p = localPlayer(main, shield());
        p.startUsingItem(InteractionHand.OFF_HAND);
        return p;
    }

    static ItemStack lunge(int level) {
        ItemStack s = sword();
        s.enchant(game.enchantment("shieldnparry:guarding_lunge"), level);
        return s;
    }

    static Zombie zombie(double x, double z) {
        Zombie z0 = game.spawn(new Zombie(game.overworld()), x, 0, z);
        zombies.add(z0);
        return z0;
    }

    /**
     * The player from localPlayer is the client's own player, so a payload sent to the server is
     * handled as coming from it.
     */
    static void send(CustomPacketPayload p) { PacketDistributor.sendToServer(p); }

    static void release(float charge) { send(new BashReleasePacket(charge)); }

    static void hurt(ServerPlayer p) { p.hurt(game.overworld().damageSources().magic(), 5); }

    static List<String> ids() { return game.overworld().sounds.stream().map(Recorded.Sound::id).toList(); }

    static long count(List<Recorded.Particle> ps, String id) { return ps.stream().filter(q -> q.id().equals(id)).count(); }

    /**
     * Builds the expected record for a sound in the mod's namespace at (.5, .5, .5), matching how
     * the overworld records the charge sounds.
     */
    static Recorded.Sound snd(String id, float volume, float pitch) {
        return new Recorded.Sound("shieldnparry:" + id, .5, .5, .5, volume, pitch, true);
    }

    /**
     * Reads the cooldown from the first BashEffectPacket only, which is sent on the first tick
     * after release.
     */
    static int cooldown(ServerPlayer p) { return sent(p, BashEffectPacket.class).get(0).bashCooldown(); }

    @Test
    void chargedBash() {
        // The two remote players at 10 and 20 blocks show which listeners receive the charge
        // sounds.
        ServerPlayer p = raised(sword()), near = game.joinRemote(), far = game.joinRemote();
        near.setPos(10, 0, 0);
        far.setPos(20, 0, 0);
        Zombie zb = zombie(0, 1.3);
        send(new BashChargePacket(true));
        // A hundred ticks pass all three charge stages (33, 66 and 100 ticks, per
        // chargeStagesAt33_66_100), giving two charging sounds and one charged sound.
        game.tick(100);
        assertEquals(List.of(snd("shield_charging", .7f, .75f), snd("shield_charging", .7f, 1), snd("shield_charged", .9f, 1)),
                game.overworld().sounds);
        // The near player gets each volume scaled by 0.7: 0.7 × 0.7 = 0.49 and 0.9 × 0.7 = 0.63.
        assertArrayEquals(new double[] {.49, .49, .63},
                near.connection.sentPackets.stream().mapToDouble(k -> ((ClientboundSoundPacket) k).volume()).toArray(), 1e-6);
        assertTrue(far.connection.sentPackets.isEmpty());
        // Logging both out and clearing the sounds keeps the release checks limited to the
        // release's own packets and sounds.
        game.logout(near);
        game.logout(far);
        game.overworld().sounds.clear();

        // With charge 0.66 the lunge speed is 0.8 + 1.7 × 0.66 ≈ 1.922, set at once, before any
        // tick.
        release(.66f);
        assertEquals(0.8 + 1.7 * .66f, p.getDeltaMovement().z, 1e-6);
        assertEquals(List.of("shieldnparry:shield_bash", "minecraft:item.shield.block"), ids());
        assertTrue(p.getCooldowns().isOnCooldown(Items.SHIELD));
        // Two 5-point hurts leave the player at 20 health (checked below), because the bash grants
        // brief immunity.
        hurt(p);
        game.tick();
        MobEffectInstance slow = zb.getEffect(MobEffects.MOVEMENT_SLOWDOWN);
        // The bashed zombie gets slowness for 40 ticks at amplifier 1.
        assertEquals(List.of(40, 1), List.of(slow.getDuration(), slow.getAmplifier()));
        assertTrue(zb.getDeltaMovement().z > 0.5);
        assertEquals(15, count(game.overworld().particles, "minecraft:cloud"));
        hurt(p);
        game.tick();
        // The zombie loses 1.25 health from one bash hit.
        assertEquals(List.of(20f, 18.75f), List.of(p.getHealth(), zb.getHealth()));
        // One payload per tick: the cooldown counts 119, then 118, and both report one hit.
        assertEquals(List.of(new BashEffectPacket(119, 1), new BashEffectPacket(118, 1)), sent(p, BashEffectPacket.class));
        assertEquals(117, ClientModEvents.getClientBashCooldown());
        assertEquals(10, count(game.minecraft.level.particles, "minecraft:crit"));
        game.renderFrame();
        var blits = game.minecraft.gameRenderer.getLastGui().blits;
        assertFalse(blits.isEmpty());
        blits.forEach(b -> assertTrue(b.exists() && b.color()[0] == 1 && b.color()[1] == 1 && b.color()[2] == 1));
        // The flash is still active six ticks after release and gone on the seventh.
        game.tick(4);
        assertTrue(ParryGuiRenderer.isFlashActive());
        game.tick();
        assertFalse(ParryGuiRenderer.isFlashActive());
        // The lunge speed is held unchanged for these ticks, and the next tick lets it fall.
        game.tick(4);
        assertEquals(0.8 + 1.7 * .66f, p.getDeltaMovement().z, 1e-6);
        game.tick();
        assertTrue(p.getDeltaMovement().z < 1.5);
        // The release happened 12 ticks earlier, so 107 more ticks make 119 and the shield is
        // still cooling down; tick 120 ends it.
        game.tick(107);
        assertTrue(p.getCooldowns().isOnCooldown(Items.SHIELD));
        game.tick();
        assertFalse(p.getCooldowns().isOnCooldown(Items.SHIELD));
    }

    @Test
    void instantBash() {
        ServerPlayer p = raised(sword());
        Zombie zb = zombie(0, 1.3);
        send(new BashAttemptPacket(game.overworld().getGameTime()));
        // An attempt packet bashes at once with the lowest charge: 0.8 + 1.7 × 0.33 = 1.361.
        assertEquals(0.8 + 1.7 * .33f, p.getDeltaMovement().z, 1e-6);
        game.tick(2);
        assertEquals(18.75f, zb.getHealth());
        assertTrue(p.getCooldowns().isOnCooldown(Items.SHIELD));
    }

    @Test
    void guardingLunge() {
        ServerPlayer p = raised(lunge(2));
        Zombie zb = zombie(0, 1.3);
        release(.66f);
        // Guarding Lunge II scales the lunge speed by 1 + 2 × 0.333 ≈ 1.666, so 1.922 becomes
        // about 3.202.
        assertEquals((0.8 + 1.7 * .66f) * (1 + 2 * .333f), p.getDeltaMovement().z, 1e-6);
        game.tick(2);
        // Level II raises the damage from 1.25 to 3.25, but the cooldown stays at the base 119.
        assertEquals(20 - 3.25f, zb.getHealth());
        assertEquals(119, cooldown(p));

        p = raised(lunge(4));
        release(.66f);
        game.tick();
        // Level IV doubles the cooldown to 240 ticks, reported as 239 one tick after release.
        assertEquals(239, cooldown(p));
        game.tick(119);
        // After 120 ticks the shield item's own cooldown is over, yet the next release makes no
        // sound because the 240-tick bash cooldown is still running.
        assertFalse(p.getCooldowns().isOnCooldown(Items.SHIELD));
        game.overworld().sounds.clear();
        release(.66f);
        assertTrue(ids().isEmpty());
        // Another 120 ticks finish the 240-tick bash cooldown, so the release is accepted again.
        game.tick(120);
        release(.66f);
        assertFalse(ids().isEmpty());
    }

    @Test
    void chargeStagesAt33_66_100() {
        raised(sword());
        send(new BashChargePacket(true));
        // Ticks accumulate to 32, 33, 65, 66, 99, 100 and 150. A sound is added exactly at 33, 66
        // and 100, and none after the cap.
        int[] ticks = {32, 1, 32, 1, 33, 1, 50}, sounds = {0, 1, 1, 2, 2, 3, 3};
        for (int i = 0; i < ticks.length; i++) {
            game.tick(ticks[i]);
            assertEquals(sounds[i], ids().size());
        }
    }

    @Test
    void vanillaSoundsWhenCustomSoundsOff() {
        // The config value is static and shared with the other tests, so the finally block must
        // restore it even if an assertion fails.
        ClientConfig.INSTANCE.useCustomSounds.set(false);
        try {
            raised(sword());
            send(new BashChargePacket(true));
            game.tick(33);
            release(.33f);
            // With custom sounds off, the first charge stage plays a metal step, and the release
            // plays the shield block sound twice.
            assertEquals(List.of("minecraft:block.metal.step", "minecraft:item.shield.block", "minecraft:item.shield.block"), ids());
        } finally {
            ClientConfig.INSTANCE.useCustomSounds.set(true);
        }
    }

    @Test
    void noBashWithoutRaisedShieldFullChargeOrOffCooldown() {
        // The shield is held but not raised, so this charge and release do nothing.
        ServerPlayer p = localPlayer(sword(), shield());
        send(new BashChargePacket(true));
        game.tick(33);
        release(.66f);
        p.startUsingItem(InteractionHand.OFF_HAND);
        send(new BashChargePacket(true));
        // Sending false cancels the charge just started, and 0.32 is below the lowest accepted
        // charge of 0.33.
        send(new BashChargePacket(false));
        game.tick(33);
        release(.32f);
        assertTrue(ids().isEmpty());
        assertEquals(0, p.getDeltaMovement().z);
        assertFalse(p.getCooldowns().isOnCooldown(Items.SHIELD));
        // A release at 0.66 needs no prior charge packet; it bashes and starts the cooldown.
        release(.66f);
        game.tick(2);
        game.overworld().sounds.clear();
        send(new BashChargePacket(true));
        game.tick(33);
        // This second bash falls within the cooldown, so it plays nothing and sends no further
        // BashEffectPacket.
        release(.66f);
        assertTrue(ids().isEmpty());
        assertEquals(2, sent(p, BashEffectPacket.class).size());
    }

    @Test
    void lungeSpeedAndReachDropInTheAir() {
        ServerPlayer p = raised(sword());
        Zombie zb = zombie(0, 1.55);
        release(1f);
        // Full charge gives 0.8 + 1.7 × 1 = 2.5, enough to hit a zombie at 1.55.
        assertEquals(2.5, p.getDeltaMovement().z, 1e-6);
        game.tick(2);
        assertEquals(18.75f, zb.getHealth());
        p = raised(sword());
        p.setOnGround(false);
        release(1f);
        // Off the ground the speed drops to 70 percent, 2.5 × 0.7 = 1.75, and the zombie at 1.55
        // takes no more damage.
        assertEquals(1.75, p.getDeltaMovement().z, 1e-6);
        game.tick(2);
        assertEquals(18.75f, zb.getHealth());
    }

    @Test
    void hitsInFrontConeOrWithinOneBlock() {
        ServerPlayer p = raised(sword());
        // The zombie at -0.5 is behind but within one block; the one at (.9, .9) is about 1.27
        // away but in front. The one at (1.2, .3) is about as far but off to the side, and the one
        // at -1.2 is behind and beyond one block.
        Zombie behindClose = zombie(0, -.5), frontDiagonal = zombie(.9, .9), behind = zombie(0, -1.2), side = zombie(1.2, .3);
        release(.66f);
        game.tick(2);
        assertEquals(List.of(18.75f, 18.75f, 20f, 20f),
                List.of(behindClose.getHealth(), frontDiagonal.getHealth(), behind.getHealth(), side.getHealth()));
        // Only the two hit zombies are counted in the effect packet.
        assertEquals(2, sent(p, BashEffectPacket.class).get(0).hits());
    }

    @Test
    void immunityEndsAfterTwoTicksAndNextBashHitsAgain() {
        ServerPlayer p = raised(sword());
        Zombie zb = zombie(0, 1.3);
        release(.66f);
        game.tick(2);
        hurt(p);
        // Two ticks after the bash the immunity has ended, so the 5-point hurt lands in full.
        assertEquals(15, p.getHealth());
        game.tick(118);
        release(.66f);
        game.tick(2);
        // After the 120-tick cooldown a second bash hits the same zombie again: 20 - 2 × 1.25 =
        // 17.5.
        assertEquals(17.5f, zb.getHealth());
    }

    @Test
    void lungeThreeTruncatesToBaseCooldown() {
        ServerPlayer p = raised(lunge(3));
        release(.66f);
        game.tick();
        // Level III gives the same cooldown as an unenchanted sword, while level IV doubles it.
        assertEquals(119, cooldown(p));
    }
}
