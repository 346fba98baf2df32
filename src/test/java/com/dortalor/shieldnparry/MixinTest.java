/*
 * Checks the client-side look of a parry on rendered frames: a colour-convolve post effect whose
 * uniforms fade out, and a guard pose of the arm on player models. The pose is checked for the
 * local player and for other players told by ParryPosePacket. Helpers press the parry key for one
 * tick, send attempts as if from a client and hit with a zombie. Each reader renders a frame
 * before it reads the effect or the model. After each test the key is released and twenty ticks
 * plus a frame run, longer than any pose or flash timed here, so the next test starts at rest.
 */
package com.dortalor.shieldnparry;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dortalor.shieldnparry.client.ClientModEvents;
import com.dortalor.shieldnparry.network.ParryAttemptPacket;
import com.dortalor.shieldnparry.network.ParryPosePacket;
import com.dortalor.shieldnparry.network.ParrySuccessPacket;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.network.PacketDistributor;
import standin.Network;

class MixinTest extends GameTestBase {
    /**
     * Degrees to radians, for the guard angles.
     */
    static final float R = (float) Math.PI / 180;
    /**
     * Right-arm x, y, z, xRot, yRot and zRot at rest and in guard. The guard moves the arm by
     * -0.1, +0.4 and -0.4 and turns it by -65, -25 and 50 degrees.
     */
    static final float[] REST = {-5, 2, 0, 0, 0, 0};
    static final float[] GUARD = {-5.1f, 2.4f, -0.4f, -65 * R, -25 * R, 50 * R};

    @BeforeAll
    static void startGame() { start(Dist.CLIENT); }

    @AfterEach
    void settle() {
        ClientModEvents.PARRY_KEY.setDown(false);
        game.tick(20);
        game.renderFrame();
    }

    /**
     * Down for exactly one tick, so the client tick sees a single press and not a held key.
     */
    static void press() {
        ClientModEvents.PARRY_KEY.setDown(true);
        game.tick();
        ClientModEvents.PARRY_KEY.setDown(false);
    }

    static void attempt(ServerPlayer p) {
        // Stamped with the overworld's game time.
        Network.sendFromClient(p, new ParryAttemptPacket(game.overworld().getGameTime()));
    }

    /**
     * A 10-point mob attack from a new zombie at distance 2.
     */
    static void hit(ServerPlayer p) {
        Zombie z = zombieAt(2);
        p.hurt(game.overworld().damageSources().mobAttack(z), 10);
    }

    static PostChain effect() { return game.minecraft.gameRenderer.currentEffect(); }

    /**
     * Reads the first pass of the current effect after a frame; all three colour channels share
     * one scale and one offset. The expected values fit scale 1 + 4f, offset 0.5f and saturation 1
     * - f for a strength f. That gives 5, 0.5 and 0 at full strength, and 3, 0.25 and 0.5 at half.
     */
    static void flash(float scale, float offset, float saturation) {
        game.renderFrame();
        var fx = effect().getPasses().get(0).getEffect();
        assertArrayEquals(new float[] {scale, scale, scale}, fx.getUniform("ColorScale").getValues(), 1e-5f);
        assertArrayEquals(new float[] {offset, offset, offset}, fx.getUniform("Offset").getValues(), 1e-5f);
        assertArrayEquals(new float[] {saturation}, fx.getUniform("Saturation").getValues(), 1e-5f);
    }

    /**
     * Renders first so the model holds the pose applied in this frame, then looks the model up by
     * UUID.
     */
    static PlayerModel<?> model(ServerPlayer p) {
        game.renderFrame();
        return game.minecraft.gameRenderer.getPlayerModel(p.getUUID());
    }

    static float[] at(ModelPart m) { return new float[] {m.x, m.y, m.z, m.xRot, m.yRot, m.zRot}; }

    /**
     * The sleeve must copy the arm exactly and the left arm must stay at its own rest place, so
     * the pose moves only the right arm here.
     */
    static void posed(ServerPlayer p, boolean posed) {
        PlayerModel<?> m = model(p);
        assertArrayEquals(posed ? GUARD : REST, at(m.rightArm), 1e-4f);
        assertArrayEquals(at(m.rightArm), at(m.rightSleeve));
        assertArrayEquals(new float[] {5, 2, 0, 0, 0, 0}, at(m.leftArm));
    }

    @Test
    void successfulParryFlashesScreen() {
        ServerPlayer p = localPlayer(sword(), ItemStack.EMPTY);
        press();
        hit(p);
        // Full strength right after the hit. Nine ticks later the strength is 3/5 (3.4, 0.3, 0.4),
        // and twelve ticks after the hit the effect is gone.
        flash(5, 0.5f, 0);
        assertEquals("shieldnparry:shaders/program/color_convolve_effect.json", effect().getName());
        game.tick(9);
        flash(3.4f, 0.3f, 0.4f);
        game.tick(3);
        game.renderFrame();
        assertNull(effect());
        // The renderer must also have recorded no errors along the way.
        assertEquals(List.of(), game.minecraft.gameRenderer.errors);
    }

    @Test
    void bashThatHitsFlashes() {
        ServerPlayer p = localPlayer(sword(), shield());
        // With the shield raised, the key is held for 40 ticks and then released next to a zombie
        // one away. The effect is expected to be on two ticks later.
        p.startUsingItem(InteractionHand.OFF_HAND);
        zombieAt(1);
        ClientModEvents.PARRY_KEY.setDown(true);
        game.tick(40);
        ClientModEvents.PARRY_KEY.setDown(false);
        game.tick(2);
        game.renderFrame();
        assertNotNull(effect());
    }

    @Test
    void ownPlayerHoldsGuardWhilePoseTicksRun() {
        ServerPlayer p = localPlayer(sword(), ItemStack.EMPTY);
        posed(p, false);
        // Posed from the press itself, still posed six ticks on, back at rest on the seventh.
        press();
        posed(p, true);
        game.tick(6);
        posed(p, true);
        game.tick();
        posed(p, false);
    }

    @Test
    void otherPlayerPosedFromPayloadUntilItEnds() {
        ServerPlayer local = localPlayer(sword(), ItemStack.EMPTY);
        ServerPlayer other = equip(game.joinRemote(), sword(), ItemStack.EMPTY);
        // The attempt sends the local client a start packet for the other player, and one tick
        // lets the client apply it. The hit that ends the parry sends the matching stop as the
        // second pose packet.
        attempt(other);
        assertEquals(new ParryPosePacket(other.getUUID(), true), sent(local, ParryPosePacket.class).get(0));
        game.tick();
        posed(other, true);
        posed(local, false);
        hit(other);
        assertEquals(new ParryPosePacket(other.getUUID(), false), sent(local, ParryPosePacket.class).get(1));
        posed(other, false);
    }

    @Test
    void poseSettingDisablesEveryPose() {
        // With this setting on, neither the player's own key press nor another player's pose
        // packet may move an arm. The setting is shared, so it is reset in finally even if an
        // assertion fails.
        ClientConfig.INSTANCE.disableThirdPersonParryPose.set(true);
        try {
            ServerPlayer local = localPlayer(sword(), ItemStack.EMPTY);
            ServerPlayer other = equip(game.joinRemote(), sword(), ItemStack.EMPTY);
            press();
            attempt(other);
            posed(local, false);
            posed(other, false);
        } finally {
            ClientConfig.INSTANCE.disableThirdPersonParryPose.set(false);
        }
    }

    @Test
    void flashFadesOverLastFiveTicksScaledByIntensity() {
        ServerPlayer p = localPlayer(sword(), ItemStack.EMPTY);
        // At intensity 0.5 the flash starts at half strength (3, 0.25, 0.5) and holds for six
        // ticks. It then loses a fifth of that each tick: 0.4 after 8 ticks and 0.1 after 11.
        ClientConfig.INSTANCE.flashIntensity.set(0.5);
        try {
            PacketDistributor.sendToPlayer(p, new ParrySuccessPacket(10, 0, 0));
            flash(3, 0.25f, 0.5f);
            game.tick(6);
            flash(3, 0.25f, 0.5f);
            game.tick(2);
            flash(2.6f, 0.2f, 0.6f);
            game.tick(3);
            flash(1.4f, 0.05f, 0.9f);
        } finally {
            ClientConfig.INSTANCE.flashIntensity.set(1.0);
        }
    }

    @Test
    void leftHandedPoseMirrorsAndCrouchLowersIt() {
        ServerPlayer p = localPlayer(sword(), ItemStack.EMPTY);
        // Left-handed mirrors the guard onto the left arm, so x, yRot and zRot change sign.
        // Crouching adds 2 to y, giving 4.4 instead of 2.4.
        p.setMainArm(HumanoidArm.LEFT);
        p.setShiftKeyDown(true);
        press();
        // The transition value is 0 on the press tick and 1 a tick later. It is back to 0 seven
        // ticks after that.
        assertEquals(0, ClientModEvents.parryPoseTransition);
        game.tick();
        assertEquals(1, ClientModEvents.parryPoseTransition);
        PlayerModel<?> m = model(p);
        assertArrayEquals(new float[] {5.1f, 4.4f, -0.4f, -65 * R, 25 * R, -50 * R}, at(m.leftArm), 1e-4f);
        assertArrayEquals(at(m.leftArm), at(m.leftSleeve));
        assertArrayEquals(REST, at(m.rightArm));
        game.tick(7);
        assertEquals(0, ClientModEvents.parryPoseTransition);
    }

    @Test
    void trackerPoseExpiresAfterNineTicks() {
        ServerPlayer local = localPlayer(sword(), ItemStack.EMPTY);
        ServerPlayer other = game.joinRemote();
        // Only a start packet is sent and never a stop, so the pose must lapse by itself: still
        // shown after 8 ticks, gone after 9.
        PacketDistributor.sendToPlayer(local, new ParryPosePacket(other.getUUID(), true));
        game.tick(8);
        posed(other, true);
        game.tick();
        posed(other, false);
    }
}
