/*
 * Runs the server-side parry rules end to end on a live game. Attempts arrive as client packets
 * stamped with client game time, and zombies, arrows or magic strike a set number of ticks later.
 * Results are read from the packets sent back, from health, effects, cooldowns and motion, and
 * from what the client heard or drew. Some tests change the shared ServerConfig and restore its
 * values (0.3333, 2.6667, 0.36, 85, 80, 2) in finally blocks, because the other tests expect those
 * values. After each test every entity is removed; players are logged out instead of discarded, so
 * their parry and bash state goes too.
 */
package com.dortalor.shieldnparry;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dortalor.shieldnparry.client.ParryGuiRenderer;
import com.dortalor.shieldnparry.network.BashAttemptPacket;
import com.dortalor.shieldnparry.network.CombatRollEffectPacket;
import com.dortalor.shieldnparry.network.ParryAttemptPacket;
import com.dortalor.shieldnparry.network.ParryFailurePacket;
import com.dortalor.shieldnparry.network.ParrySuccessPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import standin.Network;

class ParryTest extends GameTestBase {
    /**
     * Short name for the shared server config that some tests change.
     */
    static final ServerConfig C = ServerConfig.INSTANCE;
    /**
     * The parry window enchantment; level 2 lengthens both the melee and the reflection window.
     */
    static final String WINDOW = "shieldnparry:parry_window";

    @BeforeAll
    static void startGame() { start(Dist.CLIENT); }

    @AfterEach
    void clearWorld() {
        // The box is large enough to take in every entity a test spawns.
        for (Entity e : game.overworld().getEntitiesOfClass(Entity.class, new AABB(-1e4, -1e4, -1e4, 1e4, 1e4, 1e4))) {
            if (e instanceof ServerPlayer p) game.logout(p); else e.discard();
        }
    }

    /** As ClientModEvents sends it: stamped with the client's game time. */
    static void attempt(ServerPlayer p) {
        Network.sendFromClient(p, new ParryAttemptPacket(game.minecraft.level.getGameTime()));
    }

    static ServerPlayer remote(ItemStack main) { return equip(game.joinRemote(), main, ItemStack.EMPTY); }

    static ItemStack sword(String enchantment, int level) {
        ItemStack s = sword();
        s.enchant(game.enchantment(enchantment), level);
        return s;
    }

    static Zombie zombie(double x, double z) { return game.spawn(new Zombie(game.overworld()), x, 0, z); }

    static DamageSource mob(LivingEntity m) { return game.overworld().damageSources().mobAttack(m); }

    /**
     * Returns health lost to one hit, so blocked or reduced damage reads directly.
     */
    static float hit(ServerPlayer p, DamageSource s, float damage) {
        float before = p.getHealth();
        p.hurt(s, damage);
        return before - p.getHealth();
    }

    /** A remote player (ping in ms) attempts a parry, a zombie hits it `ticks` later, it leaves. */
    static ServerPlayer tryParry(ItemStack main, int ping, int ticks, float damage) {
        ServerPlayer p = remote(main);
        // Latency is set before the attempt so the server's ping allowance applies to it. The
        // logout at the end leaves no player behind, and the returned player can still be read for
        // its packets and health.
        p.connection.setLatency(ping);
        attempt(p);
        game.tick(ticks);
        hit(p, mob(zombieAt(2)), damage);
        game.logout(p);
        return p;
    }

    /**
     * Success means at least one success packet reached the player.
     */
    static boolean parried(ServerPlayer p) { return !sent(p, ParrySuccessPacket.class).isEmpty(); }

    /**
     * The cooldown from the first success packet.
     */
    static int cooldown(ServerPlayer p) { return sent(p, ParrySuccessPacket.class).get(0).cooldownTicks(); }

    static List<Integer> failCooldowns(ServerPlayer p) {
        return sent(p, ParryFailurePacket.class).stream().map(ParryFailurePacket::cooldownTicks).toList();
    }

    static double[] v(Vec3 v) { return new double[] {v.x, v.y, v.z}; }

    static boolean clientPlayed(String id) {
        // The sound id must appear on the client level and be marked known.
        return game.minecraft.level.sounds.stream().anyMatch(s -> s.id().equals(id) && s.known());
    }

    /** The HUD's tint in a frame, null if nothing is drawn. */
    static float[] hudTint() {
        game.renderFrame();
        var blits = game.minecraft.gameRenderer.getLastGui().blits;
        // Only the RGB of the first blit is kept; alpha is dropped.
        return blits.isEmpty() ? null : Arrays.copyOf(blits.get(0).color(), 3);
    }

    @Test
    void parrySucceeds() {
        ServerPlayer p = localPlayer(sword(), ItemStack.EMPTY);
        Zombie z = zombieAt(2);
        // Poison and wither are applied first so the test can see a successful parry clear them.
        p.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 0));
        p.addEffect(new MobEffectInstance(MobEffects.WITHER, 200, 0));
        game.minecraft.level.sounds.clear();
        attempt(p);
        game.tick(2);
        // Attempt, then a hit two ticks later: 2.68 of the 10 damage gets through and the sword
        // loses one point of durability. The success packet asks for a 52-tick cooldown and a
        // 2-tick freeze.
        assertEquals(2.68f, hit(p, mob(z), 10), 1e-4);
        assertNull(p.getEffect(MobEffects.POISON));
        assertNull(p.getEffect(MobEffects.WITHER));
        assertEquals(1, p.getMainHandItem().getDamageValue());
        ParrySuccessPacket s = sent(p, ParrySuccessPacket.class).get(0);
        assertEquals(List.of(52, 2), List.of(s.cooldownTicks(), s.freezeDuration()));
        assertEquals(List.of(new CombatRollEffectPacket(true)), sent(p, CombatRollEffectPacket.class));
        assertTrue(clientPlayed("shieldnparry:parry_success"));
        assertArrayEquals(new float[] {0.6f, 1.1f, 0.7f}, hudTint(), 1e-4f); // success tint at its start
        game.tick(1);
        // One tick after the hit, both the player and the attacker are frozen with no motion.
        assertArrayEquals(v(Vec3.ZERO), v(p.getDeltaMovement()));
        assertArrayEquals(v(Vec3.ZERO), v(z.getDeltaMovement()));
        game.tick(1); // released: the player gets its knockback back, the zombie is pushed away
        assertTrue(p.getDeltaMovement().z < 0);
        // The push is built from the 10 damage: k = 10 / 6 × 1.25 ≈ 2.083, so the zombie gets (0,
        // 0.417, 0.729).
        double k = 10 / 6.0 * 1.25;
        assertArrayEquals(new double[] {0, 0.2 * k, 0.35 * k}, v(z.getDeltaMovement()), 1e-4);
        // Counting from the hit, the flash is on through tick 11 and off at 12. The shield
        // cooldown runs through tick 51 and ends at 52, as the packet said. The HUD is drawn
        // through tick 103 and gone at 104.
        game.tick(9);
        assertTrue(ParryGuiRenderer.isFlashActive());
        game.tick(1);
        assertFalse(ParryGuiRenderer.isFlashActive());
        game.tick(39);
        assertTrue(p.getCooldowns().isOnCooldown(Items.SHIELD));
        game.tick(1);
        assertFalse(p.getCooldowns().isOnCooldown(Items.SHIELD));
        game.tick(51);
        assertNotNull(hudTint());
        game.tick(1);
        assertNull(hudTint());
    }

    @Test
    void parryFails() {
        ServerPlayer p = localPlayer(sword(), ItemStack.EMPTY);
        attempt(p);
        // An empty attempt fails only once its window has passed: nothing after 8 ticks, the
        // failure on the 9th.
        game.tick(8);
        assertTrue(sent(p, ParryFailurePacket.class).isEmpty());
        game.minecraft.level.sounds.clear();
        game.minecraft.level.particles.clear();
        game.tick(1);
        // The first penalty of 42 is (80 + 5) / 2 rounded down, halved because no hit came. The 20
        // matches the 20-tick slowness checked below.
        assertEquals(List.of(new ParryFailurePacket(20, 0f, 42)), sent(p, ParryFailurePacket.class));
        assertEquals(List.of(new CombatRollEffectPacket(false)), sent(p, CombatRollEffectPacket.class));
        MobEffectInstance slow = p.getEffect(MobEffects.MOVEMENT_SLOWDOWN);
        assertEquals(List.of(0, 20), List.of(slow.getAmplifier(), slow.getDuration()));
        assertTrue(clientPlayed("shieldnparry:parry_fail"));
        assertTrue(game.minecraft.level.particles.stream().anyMatch(x -> x.id().equals("minecraft:smoke")));
        // After 41 ticks the 42-tick cooldown is still running, and an attempt then fails at once.
        // That is the second failure, with 80 + 5 × 2 = 90 and no halving.
        game.tick(41);
        assertTrue(p.getCooldowns().isOnCooldown(Items.SHIELD));
        attempt(p); // still recovering
        assertEquals(new ParryFailurePacket(20, 5f, 90), sent(p, ParryFailurePacket.class).get(1));
    }

    static Arrow arrow(double x, double z, double speed) {
        // An arrow at height 1 that flies along -z at the given speed.
        Arrow a = game.spawn(new Arrow(game.overworld()), x, 1, z);
        a.setDeltaMovement(0, 0, -speed);
        return a;
    }

    @Test
    void projectileReflection() {
        ServerPlayer p = remote(sword());
        // a and b both fly in, b beside a at x 0.3; still sits at z 1 with no motion.
        Arrow still = arrow(0, 1, 0), a = arrow(0, 3, 1.5), b = arrow(0.3, 3, 1.5);
        attempt(p);
        game.tick(1);
        assertSame(p, a.getOwner());
        assertNull(b.getOwner()); // one arrow per tick
        assertNull(still.getOwner()); // a stationary arrow is passed over and left as it was
        assertArrayEquals(new double[] {0, 1, 1}, v(still.position()), 1e-9);
        assertEquals(0, still.getDeltaMovement().length());
        // The reflected arrow's z speed is turned round and halved (1.5 to 0.75), with 0.15 added
        // upward. It now belongs to the player, can be picked up and is critical, and the
        // reflection sets a 33-tick cooldown.
        assertArrayEquals(new double[] {0, 0.15, 0.75}, v(a.getDeltaMovement()), 1e-6);
        assertArrayEquals(new double[] {0, 1.62 * 0.7, 1.2}, v(a.position()), 1e-4);
        assertEquals(AbstractArrow.Pickup.ALLOWED, a.pickup);
        assertTrue(a.isCritArrow());
        assertEquals(33, cooldown(p));
    }

    @Test
    void stationaryProjectileAloneStampsNoReflectionCooldown() {
        ServerPlayer p = remote(sword(WINDOW, 2)); // a 3-tick reflection window
        Arrow still = arrow(0, 1, 0);
        attempt(p);
        game.tick(1);
        // A motionless arrow does not count as a reflection, so no success is sent and no
        // reflection cooldown holds back the next arrow.
        assertFalse(parried(p));
        Arrow late = arrow(0, 2.5, 1.5);
        game.tick(1); // the next tick is not held back by a reflection cooldown
        assertSame(p, late.getOwner());
        assertNull(still.getOwner());
    }

    @Test
    void shieldHolderReflectsNothing() {
        // With a shield in the off hand no reflection happens: the arrow gets no owner and no
        // success is sent.
        ServerPlayer p = equip(game.joinRemote(), sword(), shield());
        p.connection.setLatency(50); // the queued client time falls on the shifted server time
        Arrow a = arrow(0, 3, 1.5);
        attempt(p);
        game.tick(1);
        assertNull(a.getOwner());
        assertFalse(parried(p));
    }

    @Test
    void enchantments() {
        assertEquals(39, cooldown(tryParry(sword("shieldnparry:parry_recovery", 1), 0, 1, 10)));
        // With the speed term at 0 and a base of 0.1, the plain sword parries a hit at tick 2 but
        // not at 3. Level 2 of the window enchantment stretches this to tick 4 but not 5.
        C.baseParryWindow.set(0.1);
        C.speedToWindowMultiplier.set(0.0);
        try {
            assertTrue(parried(tryParry(sword(), 0, 2, 10)));
            assertFalse(parried(tryParry(sword(), 0, 3, 10)));
            assertTrue(parried(tryParry(sword(WINDOW, 2), 0, 4, 10)));
            assertFalse(parried(tryParry(sword(WINDOW, 2), 0, 5, 10)));
        } finally {
            C.baseParryWindow.set(0.3333);
            C.speedToWindowMultiplier.set(2.6667);
        }
        for (int level : new int[] {0, 2}) { // the arrow reaches the box on the third tick
            ServerPlayer p = remote(level == 0 ? sword() : sword(WINDOW, level));
            Arrow a = arrow(0, 3.6, 0.5);
            attempt(p);
            game.tick(3);
            // Only level 2 reaches the arrow, so the plain reflection window is shorter than three
            // ticks.
            assertEquals(level == 2, a.getOwner() == p);
            game.logout(p);
            a.discard();
        }
        // No parry_speed enchantment is registered, so looking it up throws.
        assertThrows(IllegalArgumentException.class, () -> game.enchantment("shieldnparry:parry_speed"));
    }

    @Test
    void logoutAndRespawnDropParryAndBashState() {
        // Run once for a logout followed by a rejoin under the same UUID, and once for a respawn.
        for (boolean respawn : new boolean[] {false, true}) {
            ServerPlayer p = equip(game.joinRemote(), sword(), shield());
            p.startUsingItem(InteractionHand.OFF_HAND);
            Network.sendFromClient(p, new BashAttemptPacket(0));
            attempt(p);
            game.tick(9); // bash cooldown and parry recovery running
            ServerPlayer back = respawn ? game.respawn(p) : new ServerPlayer(game.overworld(), p.getUUID());
            if (!respawn) { // logs back in before the next tick
                game.logout(p);
                game.server.getPlayerList().getPlayers().add(back);
                game.overworld().addFreshEntity(back);
            }
            // The new player must be able to bash at once, shown by the shield cooldown, and its
            // first attempt must not fail. So neither the 9-tick-old bash cooldown nor the parry
            // recovery carried over by UUID.
            equip(back, sword(), shield()).startUsingItem(InteractionHand.OFF_HAND);
            Network.sendFromClient(back, new BashAttemptPacket(0));
            assertTrue(back.getCooldowns().isOnCooldown(Items.SHIELD), "bashed");
            attempt(back);
            assertTrue(sent(back, ParryFailurePacket.class).isEmpty(), "fresh parry");
        }
    }

    @Test
    void windowIsFiveTicksWithTheSwordAndOneWithFists() {
        // With the defaults, the sword parries hits up to 5 ticks after the attempt and fists only
        // 1. A hit at tick 6 takes all 10 damage and counts as a missed parry.
        assertTrue(parried(tryParry(sword(), 0, 5, 10)));
        ServerPlayer late = tryParry(sword(), 0, 6, 10);
        assertFalse(parried(late));
        assertEquals(10, 20 - late.getHealth());
        assertEquals(List.of(85), failCooldowns(late)); // a miss: 80 + 5, not halved
        assertFalse(parried(tryParry(sword(WINDOW, 2), 0, 6, 10))); // the bonus is capped as well
        assertTrue(parried(tryParry(ItemStack.EMPTY, 0, 1, 10)));
        assertFalse(parried(tryParry(ItemStack.EMPTY, 0, 2, 10)));
    }

    @Test
    void magicAndPiercingHitsAreNotParriedAndFail() {
        Zombie piercer = zombieAt(2);
        piercer.setItemSlot(EquipmentSlot.MAINHAND, sword("minecraft:piercing", 1));
        // Magic damage and a melee hit from a zombie holding a Piercing sword are both taken in
        // full. Each turns the attempt into a failure with an 85-tick penalty.
        for (DamageSource s : List.of(game.overworld().damageSources().magic(), mob(piercer))) {
            ServerPlayer p = remote(sword());
            attempt(p);
            game.tick(1);
            assertEquals(10, hit(p, s, 10));
            assertFalse(parried(p));
            assertEquals(List.of(new ParryFailurePacket(20, 5f, 85)), sent(p, ParryFailurePacket.class));
        }
    }

    @Test
    void unparriableHitDuringRecoveryIsTakenInFullWithoutFailure() {
        ServerPlayer p = remote(sword());
        Zombie z = zombieAt(2);
        attempt(p);
        game.tick(2);
        // A hit at tick 2 succeeds with a 52-tick cooldown. A magic hit 10 ticks later lands
        // during that recovery and costs its full 2, with no failure.
        hit(p, mob(z), 10);
        assertEquals(52, cooldown(p));
        game.tick(10);
        assertEquals(2, hit(p, game.overworld().damageSources().magic(), 2), 1e-4);
        assertTrue(sent(p, ParryFailurePacket.class).isEmpty());
        // At 10 + 41 + 1 = 52 ticks after the parry the shield cooldown ends. The next parry again
        // gets 52, so the unparriable hit added no penalty.
        game.tick(41);
        assertTrue(p.getCooldowns().isOnCooldown(Items.SHIELD));
        game.tick(1); // the parry's 52 ticks are over
        assertFalse(p.getCooldowns().isOnCooldown(Items.SHIELD));
        attempt(p);
        game.tick(2);
        hit(p, mob(z), 10);
        assertEquals(List.of(52, 52), sent(p, ParrySuccessPacket.class).stream().map(ParrySuccessPacket::cooldownTicks).toList());
        assertTrue(sent(p, ParryFailurePacket.class).isEmpty());
    }

    @Test
    void lateHitsStillParryWithinPingCappedAtTwoTicks() {
        // Ping lets a hit land after the 5-tick window, but by two ticks at most. At 100 ms a hit
        // at tick 7 still parries, while 500 ms does not stretch the window to tick 8.
        assertTrue(parried(tryParry(sword(), 100, 7, 10)));
        assertFalse(parried(tryParry(sword(), 500, 8, 10)));
    }

    @Test
    void damageIsBlockedThenReducedUpToTheCap() {
        // A sword fully blocks a 6-point hit. The other expected values read as damage left after
        // the block times the share the reduction keeps: 7 × 0.745 with fists, and 4 × 0.7 with a
        // sword once the cap is 0.3.
        assertEquals(20, tryParry(sword(), 0, 1, 6).getHealth());
        assertEquals(20 - 7 * 0.745f, tryParry(ItemStack.EMPTY, 0, 1, 10).getHealth(), 1e-4);
        C.maxDamageReduction.set(0.3);
        try {
            assertEquals(20 - 4 * 0.7f, tryParry(sword(), 0, 1, 10).getHealth(), 1e-4);
        } finally {
            C.maxDamageReduction.set(0.36);
        }
    }

    @Test
    void successCooldownIsClampedAndFullForFists() {
        // Fists pay the full base of 85. A sword's cooldown is smaller: 52 at the default base, 6
        // at a base of 10 and 130 at a base of 200.
        assertEquals(85, cooldown(tryParry(ItemStack.EMPTY, 0, 1, 10)));
        try {
            C.baseParryCooldown.set(10);
            assertEquals(6, cooldown(tryParry(sword(), 0, 1, 10)));
            C.baseParryCooldown.set(200);
            assertEquals(130, cooldown(tryParry(sword(), 0, 1, 10)));
        } finally {
            C.baseParryCooldown.set(85);
        }
    }

    @Test
    void failurePenaltyGrowsFivePerFailureUpTo250() {
        ServerPlayer p = remote(sword());
        attempt(p);
        game.tick(9);
        // Each round fails at once because the previous failure's cooldown is still running. The
        // second attempt in the same tick is ignored, so each round adds exactly one failure.
        for (int i = 0; i < 34; i++) {
            attempt(p);
            attempt(p); // within 2 ticks: ignored
            game.tick(2);
        }
        List<Integer> expected = new ArrayList<>(List.of(42));
        // The first entry is the halved empty-parry penalty of 42, then 80 + 5n for failure n.
        // That gives 90 for the 2nd and 250 for the 34th, and the 35th stays at the 250 cap.
        for (int n = 2; n <= 35; n++) expected.add(Math.min(250, 80 + 5 * n));
        assertEquals(expected, failCooldowns(p));
        C.failureCooldown.set(20);
        try {
            ServerPlayer q = remote(sword());
            attempt(q);
            game.tick(9);
            assertEquals(List.of(30), failCooldowns(q)); // an empty parry's halved penalty floors at 30
        } finally {
            C.failureCooldown.set(80);
        }
    }

    @Test
    void noFreezeStaggersMobsAndSlowsThePlayer() {
        // With no freeze, a parry slows and pushes mobs instead. The attacker gets slowness
        // amplifier 127 and motion (0, 0.3, 0.9). The zombie at (-2, 0) gets amplifier 2 and
        // motion (-0.8, 0.2, 0), while the one at 6 is untouched.
        C.freezeDurationTicks.set(0);
        try {
            ServerPlayer p = remote(sword());
            Zombie attacker = zombieAt(2), near = zombie(-2, 0), far = zombieAt(6);
            attempt(p);
            game.tick(1);
            p.setDeltaMovement(0.4, 0, 0);
            hit(p, mob(attacker), 10);
            assertEquals(0.1, p.getDeltaMovement().x, 1e-6); // halved by the knockback, then by the parry
            assertEquals(-(1 + 2 * 0.3) * 10 / 6.0 * 1.25 / 2, p.getDeltaMovement().z, 1e-6); // both pushes away from the attacker at z 2
            assertEquals(127, attacker.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
            assertArrayEquals(new double[] {0, 0.3, 0.9}, v(attacker.getDeltaMovement()), 1e-6);
            assertEquals(2, near.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
            assertArrayEquals(new double[] {-0.8, 0.2, 0}, v(near.getDeltaMovement()), 1e-6);
            assertNull(far.getEffect(MobEffects.MOVEMENT_SLOWDOWN));
        } finally {
            C.freezeDurationTicks.set(2);
        }
    }

    @Test
    void longFreezeHoldsBystandersOneTickLess() {
        // With a 3-tick freeze, a zombie near the parry has its own 0.3 motion set to zero. It is
        // released after 2 ticks with its push, while the attacker is still held then and moves
        // only on the third tick.
        C.freezeDurationTicks.set(3);
        try {
            ServerPlayer p = remote(sword());
            Zombie attacker = zombieAt(2), near = zombie(-2, 0);
            attempt(p);
            game.tick(1);
            near.setDeltaMovement(0.3, 0, 0);
            hit(p, mob(attacker), 10);
            assertArrayEquals(v(Vec3.ZERO), v(near.getDeltaMovement()));
            game.tick(2);
            assertArrayEquals(new double[] {-0.35, 0.2, 0}, v(near.getDeltaMovement()), 1e-6);
            assertArrayEquals(v(Vec3.ZERO), v(attacker.getDeltaMovement()));
            game.tick(1);
            assertTrue(attacker.getDeltaMovement().z > 0);
        } finally {
            C.freezeDurationTicks.set(2);
        }
    }
}
