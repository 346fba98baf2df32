/*
 * Exercises the client side with combat_roll also loaded. Tests cover parry key presses driven
 * through PARRY_KEY and ticks, the camera shake and FOV during a bash charge, the cooldown HUD's
 * frames and tint, the contrast flash, sounds that follow ClientConfig, and combat roll refills.
 * After each test, after() checks that every recorded sound id is known and resets all
 * ClientConfig values to their defaults, since the config is static and shared by the whole class.
 * Helpers such as player(), key() and frame() keep each test's setup to one call and read back the
 * last rendered GUI.
 */
package com.dortalor.shieldnparry;

import static com.dortalor.shieldnparry.client.ClientModEvents.PARRY_KEY;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.*;

import com.dortalor.shieldnparry.client.*;
import com.dortalor.shieldnparry.handler.*;
import com.dortalor.shieldnparry.network.*;
import com.dortalor.shieldnparry.util.ParticleUtils;
import com.mojang.blaze3d.systems.RenderSystem;

import net.combat_roll.internals.RollManager;
import net.minecraft.client.gui.GuiGraphics.Blit;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.common.ModConfigSpec.ConfigValue;
import standin.Network;
import standin.Recorded.Sound;

class ClientTest extends GameTestBase {
    static final ClientConfig C = ClientConfig.INSTANCE;
    static final ItemStack NONE = ItemStack.EMPTY;

    @BeforeAll
    static void startGame() { start(Dist.CLIENT, "combat_roll"); }

    @AfterEach
    void after() {
        // The id is the assertion message, so a failure names the unknown sound.
        sounds().forEach(s -> assertTrue(s.known(), s.id()));
        ClientConfig.SPEC.getValues().forEach(ClientTest::reset);
    }

    static <T> void reset(ConfigValue<T> v) { v.set(v.getDefault()); }

    /** A fresh local player, with the key released and the client's static state run down. */
    static ServerPlayer player(ItemStack main, ItemStack off) {
        // Holding the key released for 45 ticks lets the pose, cooldowns and flash left by an
        // earlier test run out before this one starts.
        ServerPlayer p = localPlayer(main, off);
        key(false, 45);
        ParryGuiRenderer.startAnimation(0, 0);
        frame();
        // Clearing after the setup frame drops any sounds and particles the setup itself produced.
        game.minecraft.level.sounds.clear();
        game.minecraft.level.particles.clear();
        game.overworld().sounds.clear();
        return p;
    }

    static ServerPlayer shieldUp() {
        ServerPlayer p = player(sword(), shield());
        p.startUsingItem(InteractionHand.OFF_HAND);
        return p;
    }

    /**
     * The key state is only read during ticks, so a press or release takes effect on the first of
     * the given ticks.
     */
    static void key(boolean down, int ticks) {
        PARRY_KEY.setDown(down);
        game.tick(ticks);
    }

    static GameRenderer r() { return game.minecraft.gameRenderer; }

    static List<Blit> frame() {
        game.renderFrame();
        return r().getLastGui().blits;
    }

    static Stream<Sound> sounds() {
        return Stream.concat(game.minecraft.level.sounds.stream(), game.overworld().sounds.stream());
    }

    static List<Float> vols(String id) {
        return sounds().filter(s -> s.id().equals(id)).map(Sound::volume).toList();
    }

    static PlayerParryHandler.ParryData data(ServerPlayer p) { return PlayerParryHandler.playerData.get(p.getUUID()); }

    /**
     * A 10-point mob attack from a zombie two blocks ahead, used to meet an active parry.
     */
    static void hit(ServerPlayer p) { p.hurt(game.overworld().damageSources().mobAttack(zombieAt(2)), 10); }

    /** A press that meets no hit: the server times it out; returns the failure cooldown. */
    static int failFromKey(ServerPlayer p) {
        // One tick held and nine released leave the parry unmet, so the server sends a
        // ParryFailurePacket.
        key(true, 1);
        key(false, 9);
        return sent(p, ParryFailurePacket.class).get(0).cooldownTicks();
    }

    @Test
    void weaponParryFromKey() {
        ServerPlayer p = player(sword(), NONE);
        key(true, 1);
        long t = game.minecraft.level.getGameTime();
        assertTrue(data(p).hasActiveParry);
        // The server stores the client's game time as the parry start, and keeps it among the
        // pending timestamps.
        assertEquals(t, data(p).parryStartTime);
        assertTrue(data(p).pendingClientTimestamps.contains(t));
        assertEquals(InteractionHand.MAIN_HAND, game.minecraft.player.swingingArm);
        // A weapon parry swings the main hand and plays the sweep sound at 0.6 volume.
        assertEquals(List.of(0.6f), vols("minecraft:entity.player.attack.sweep"));
        key(false, 1);
        hit(p);
        assertEquals(1, sent(p, ParrySuccessPacket.class).size());
        assertEquals(List.of(1f), vols("shieldnparry:parry_success"));
    }

    @Test
    void keyActsOnPressEdgeOnlyAfterThePose() {
        ServerPlayer p = player(sword(), NONE);
        key(true, 1);
        // With a sword the parry pose lasts 7 client ticks.
        assertEquals(7, ClientModEvents.clientParryVisualTicks);
        PlayerParryHandler.ParryData d = data(p);
        long first = d.lastAttemptServerTick;
        key(false, 1);
        key(true, 8); // pressed while the pose runs, then held past its end
        // Neither the press during the pose nor holding past its end starts a new attempt; a fresh
        // press edge is needed.
        assertEquals(first, d.lastAttemptServerTick);
        key(false, 1);
        key(true, 1);
        // This fresh press after the pose starts an attempt on the current server tick.
        assertEquals(game.overworld().getGameTime(), d.lastAttemptServerTick);
        assertEquals(2, vols("minecraft:entity.player.attack.sweep").size());
        equip(p, NONE, NONE);
        key(false, 8);
        key(true, 1);
        assertEquals(3, ClientModEvents.clientParryVisualTicks); // empty hand: window 1
    }

    @Test
    void bashChargeFeel() {
        ServerPlayer p = shieldUp();
        var bob = game.minecraft.options.bobView();
        // Bobbing starts off, so the checks below show that charging forces it on and that
        // releasing restores the previous value.
        bob.set(false);
        key(true, 1);
        assertTrue(PlayerBashHandler.chargingPlayers.containsKey(p.getUUID()));
        key(true, 50);
        assertTrue(bob.get());
        float[] yaw = new float[7], pitch = new float[7];
        for (int i = 1; i <= 6; i++) {
            frame();
            yaw[i] = r().getCameraYaw();
            pitch[i] = r().getCameraPitch();
            // After about 50 ticks of charge the FOV is 0.925 = 1 − 0.15 × 0.5, and at the
            // 100-tick cap it is 0.85 = 1 − 0.15.
            assertEquals(0.925f, r().getFovModifier(), 1e-6);
        }
        // The shake is recomputed every third frame: frames 1–2 give 0, frames 3–5 use sin(3 ×
        // 0.3) × 0.5 × 1.01 for yaw, and frame 6 uses the angle for 6.
        float s3 = (float) Math.sin(3 * 0.3f) * 0.5f * 1.01f, s6 = (float) Math.sin(6 * 0.3f) * 0.5f * 1.01f;
        float p3 = (float) Math.sin(3 * 0.25f) * 0.5f * 0.6f, p6 = (float) Math.sin(6 * 0.25f) * 0.5f * 0.6f;
        assertArrayEquals(new float[] {0, 0, 0, s3, s3, s3, s6}, yaw, 1e-6f);
        assertArrayEquals(new float[] {0, 0, 0, p3, p3, p3, p6}, pitch, 1e-6f);
        key(false, 1);
        assertFalse(bob.get());
        // The release charge here is 0.5, giving a velocity of 0.8 + 1.7 × 0.5 = 1.65 and a bash
        // volume of 0.8 + 0.5 × 0.7 = 1.15.
        assertEquals(0.8 + 1.7 * 0.5, PlayerBashHandler.playerBashData.get(p.getUUID()).currentVelocity, 1e-6);
        assertEquals(List.of(0.8f + 0.5f * 0.7f), vols("shieldnparry:shield_bash"));
        game.tick();
        List<Blit> hud = frame();
        assertEquals(0, r().getCameraYaw(), 1e-6);
        // The HUD for a bash cooldown is drawn untinted white.
        assertArrayEquals(new float[] {1, 1, 1}, Arrays.copyOf(hud.get(0).color(), 3));
        frame();
        // The frame after that puts the camera back at rest, with no yaw, no pitch and normal FOV.
        assertArrayEquals(new float[] {0, 0, 1}, new float[] {r().getCameraYaw(), r().getCameraPitch(), r().getFovModifier()});
    }

    @Test
    void chargeCapsAt100TicksAndLosingTheShieldCancels() {
        ServerPlayer p = shieldUp();
        game.minecraft.options.bobView().set(false);
        // Charging past 100 ticks stays at the cap, so the FOV holds at 0.85.
        key(true, 121);
        frame();
        assertEquals(0.85f, r().getFovModifier(), 1e-6);
        assertTrue(PlayerBashHandler.chargingPlayers.containsKey(p.getUUID()));
        // Taking the shield away mid-charge cancels it, removes both charging and bash data,
        // restores bobbing and the FOV, and plays no bash.
        equip(p, sword(), NONE);
        key(true, 1);
        key(false, 1);
        assertFalse(PlayerBashHandler.chargingPlayers.containsKey(p.getUUID()));
        assertFalse(PlayerBashHandler.playerBashData.containsKey(p.getUUID()));
        assertFalse(game.minecraft.options.bobView().get());
        frame();
        assertEquals(1, r().getFovModifier());
    }

    @Test
    void cooldownHudAfterFailureFromKey() {
        ServerPlayer p = player(sword(), NONE);
        int c = failFromKey(p);
        assertEquals(List.of(1f), vols("shieldnparry:parry_fail"));
        // The HUD lasts twice the failure cooldown in ticks. Its green and blue fade up from 0.3
        // as g = 1 − (1 − e / 2c) × 0.7; at e = c, for example, g = 0.65.
        for (int e = 1; e < 2 * c; e++) {
            List<Blit> b = frame();
            assertEquals(2, b.size());
            b.forEach(x -> assertTrue(x.exists(), x.texture().toString()));
            float g = 1 - (1 - e / (2f * c)) * 0.7f;
            assertArrayEquals(new float[] {1, g, g}, Arrays.copyOf(b.get(0).color(), 3), 1e-5f);
            game.tick();
        }
        assertEquals(List.of(), frame());
    }

    /**
     * The HUD crossfades two frames of the parry_cooldown sequence, capped at 25. The first has
     * alpha base × (1 − frac), the next has base × frac, and the shader color must be white again
     * afterwards.
     */
    static void hud(int f1, float frac, float r, float g, float b, float base) {
        List<Blit> x = frame();
        assertEquals("shieldnparry:textures/gui/parry_cooldown_" + f1 + ".png", x.get(0).texture().toString());
        assertEquals("shieldnparry:textures/gui/parry_cooldown_" + Math.min(25, f1 + 1) + ".png", x.get(1).texture().toString());
        assertArrayEquals(new float[] {r, g, b, base * (1 - frac)}, x.get(0).color(), 1e-3f);
        assertArrayEquals(new float[] {r, g, b, base * frac}, x.get(1).color(), 1e-3f);
        assertArrayEquals(new float[] {1, 1, 1, 1}, RenderSystem.getShaderColor());
    }

    @Test
    void hudFramePhaseAndTintPerType() {
        ServerPlayer p = player(sword(), NONE);
        Network.sendToPlayer(p, new ParrySuccessPacket(0, 50, 0));
        // A success with cooldown 50 shows a 100-tick HUD whose tint fades linearly. At t = 30,
        // for example, red is 0.6 × (1 − 30/100) = 0.42, green 1.1 − 0.001 × 30 = 1.07, blue 0.7 −
        // 0.002 × 30 = 0.64, and base alpha 0.9 − 0.002 × 30 = 0.84.
        hud(20, 0, 0.6f, 1.1f, 0.7f, 0.9f);
        game.tick(10);
        hud(24, 0.938f, 0.54f, 1.09f, 0.68f, 0.88f);
        game.tick(20);
        hud(22, 0.796f, 0.42f, 1.07f, 0.64f, 0.84f);
        game.tick(30);
        hud(7, 0.122f, 0.24f, 1.04f, 0.58f, 0.78f);
        game.tick(30);
        hud(1, 0, 0.06f, 1.01f, 0.52f, 0.72f);
        game.tick(9);
        assertEquals(2, frame().size());
        game.tick();
        // After 99 ticks both frames still draw; at 100 the HUD is gone.
        assertEquals(List.of(), frame());
        Network.sendToPlayer(p, new ParryFailurePacket(20, 0, 50));
        // A failure tints the HUD red at (1, 0.3, 0.3), while a bash leaves it white.
        hud(20, 0, 1, 0.3f, 0.3f, 0.9f);
        Network.sendToPlayer(p, new BashEffectPacket(50, 0));
        hud(20, 0, 1, 1, 1, 0.9f);
        game.respawn(p); // the new player entity counts its ticks from zero
        assertEquals(List.of(), frame());
    }

    static float contrast() {
        frame();
        return r().currentEffect().getPasses().get(0).getEffect().getUniform("ColorScale").getValues()[0];
    }

    @Test
    void flashCountsDownAndFades() {
        ServerPlayer p = player(sword(), NONE);
        Network.sendToPlayer(p, new ParrySuccessPacket(0, 10, 0));
        // The screen contrast starts at 5 when a success flash begins.
        assertEquals(5, contrast(), 1e-6);
        Network.sendToPlayer(p, new BashEffectPacket(0, 1)); // a 6-tick flash does not shorten 12
        game.tick(9);
        assertEquals(3.4f, contrast(), 1e-5);
        game.tick(3);
        frame();
        assertNull(r().currentEffect());
        C.flashDuration.set(2); // raised to the 4-tick minimum
        Network.sendToPlayer(p, new ParrySuccessPacket(0, 10, 0));
        game.tick(3);
        // A configured duration of 2 runs as 4 ticks: the flash is still on at tick 3 and off at
        // tick 4.
        assertEquals(1.8f, contrast(), 1e-5);
        game.tick();
        assertFalse(ParryGuiRenderer.isFlashActive());
    }

    @Test
    void chimeOnceWhenShieldCooldownEnds() {
        ServerPlayer p = player(sword(), NONE);
        int c = failFromKey(p);
        game.tick(c - 1);
        // No chime while the shield cooldown runs; one chime at volume 0.7 plays within ten ticks
        // after it ends.
        assertEquals(List.of(), vols("shieldnparry:parry_charged"));
        game.tick(10);
        assertEquals(List.of(0.7f), vols("shieldnparry:parry_charged"));
    }

    @Test
    void soundsFollowClientConfig() {
        ServerPlayer p = shieldUp();
        C.useCustomSounds.set(false);
        // Every volume is scaled by 0.5. For example, the chime's 0.7 becomes the pling's 0.35,
        // and a success sound of 1 becomes 0.5.
        C.soundVolumeMultiplier.set(0.5);
        Network.sendToPlayer(p, new ParrySuccessPacket(0, 10, 0));
        Network.sendToPlayer(p, new ParryFailurePacket(20, 0, 10));
        Network.sendFromClient(p, new BashReleasePacket(1));
        game.tick(121);
        assertEquals(List.of(0.5f), vols("minecraft:entity.player.attack.strong"));
        assertEquals(List.of(0.5f), vols("minecraft:entity.player.attack.weak"));
        assertEquals(List.of(0.75f, 1f), vols("minecraft:item.shield.block"));
        assertEquals(List.of(0.35f), vols("minecraft:block.note_block.pling"));
        C.useCustomSounds.set(true);
        // With custom sounds on, the configured success id replaces the mod's own sound and still
        // gets the 0.5 multiplier.
        C.parrySuccessSound.set("minecraft:block.bell.use");
        Network.sendToPlayer(p, new ParrySuccessPacket(0, 10, 0));
        assertEquals(List.of(0.5f), vols("minecraft:block.bell.use"));
    }

    @Test
    void malformedSoundIdStopsTheHandler() {
        ServerPlayer p = player(sword(), NONE);
        C.parrySuccessSound.set("Bad Sound");
        C.parryFailureSound.set("Bad Sound");
        int failed = Network.failedWork.size();
        Network.sendToPlayer(p, new ParrySuccessPacket(0, 10, 0));
        Network.sendToPlayer(p, new ParryFailurePacket(20, 0, 10));
        // Each bad id makes its packet handler fail. No flash or particles follow, yet the
        // cooldown HUD still draws both frames.
        assertEquals(failed + 2, Network.failedWork.size());
        assertFalse(ParryGuiRenderer.isFlashActive());
        assertEquals(List.of(), game.minecraft.level.particles);
        assertEquals(2, frame().size());
    }

    @Test
    void bashParticlesOnlyOnTheClientLevel() {
        player(sword(), NONE);
        var parts = game.minecraft.level.particles;
        int server = game.overworld().particles.size();
        // On the server level the call adds particles to neither list.
        ParticleUtils.spawnBashParticles(game.overworld(), 0, 0, 0, 0, 0, 1);
        assertEquals(List.of(), parts);
        assertEquals(server, game.overworld().particles.size());
        ParticleUtils.spawnBashParticles(game.minecraft.level, 0, 0, 0, 0, 0, 1);
        var cloud = parts.stream().filter(x -> x.id().equals("minecraft:cloud")).toList();
        assertEquals(4, cloud.size());
        assertEquals(1, parts.stream().filter(x -> x.id().equals("minecraft:white_smoke")).count());
        // With these arguments the client level gets four clouds, all with z between 1 and 1.6,
        // and one white smoke.
        cloud.forEach(x -> assertTrue(x.z() >= 1 && x.z() <= 1.6, "" + x));
    }

    @Test
    void combatRollRefillsOnSuccessEmptiesOnFailure() {
        ServerPlayer p = player(sword(), NONE);
        RollManager m = game.minecraft.player.getRollManager();
        m.maxRolls = 3;
        key(true, 1);
        key(false, 1);
        hit(p);
        // A successful parry refills every roll and resets the roll cooldown progress.
        assertEquals(3, m.availableRolls);
        assertEquals(0, m.currentCooldownProgress);
        key(false, 7);
        // Pressing again while the parry is still recovering fails, and the failure empties all
        // rolls.
        key(true, 1); // pressed again while recovering: a failed parry
        assertEquals(0, m.availableRolls);
    }
}
