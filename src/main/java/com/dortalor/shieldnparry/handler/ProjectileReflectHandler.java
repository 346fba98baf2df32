package com.dortalor.shieldnparry.handler;

import com.dortalor.shieldnparry.network.ParrySuccessPacket;
import com.dortalor.shieldnparry.util.ModEnchantmentHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Reflects one nearby projectile per tick for players inside a parry window, then applies a halved
 * recovery cooldown.
 */
@EventBusSubscriber(modid = "shieldnparry")
public class ProjectileReflectHandler {

    private static final Map<UUID, Long> lastReflectTime = new HashMap<>();
    /**
     * Minimum ticks between reflections per player; entries in this map are never removed.
     */
    private static final int REFLECT_COOLDOWN = 2; // 0.1 second cooldown between reflections

    @SubscribeEvent
    public static void serverTick(ServerTickEvent.Post event) {
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            processPlayerProjectiles(player);
        }
    }

    private static void processPlayerProjectiles(ServerPlayer player) {
        if (!isPlayerInParryWindow(player)) return;

        long currentTick = player.level().getGameTime();
        UUID playerId = player.getUUID();

        // Check reflection cooldown
        if (lastReflectTime.containsKey(playerId)) {
            long lastReflection = lastReflectTime.get(playerId);
            if (currentTick - lastReflection < REFLECT_COOLDOWN) {
                return;
            }
        }

        // Find projectiles near player
        List<Projectile> projectiles = findProjectilesNearPlayer(player);
        for (Projectile projectile : projectiles) {
            // A stationary projectile is passed over; the cooldown is stamped only when a
            // projectile is actually reflected.
            if (!reflectProjectile(player, projectile)) continue;
            lastReflectTime.put(playerId, currentTick);
            break; // Only reflect one projectile per tick
        }
    }

    private static boolean isPlayerInParryWindow(ServerPlayer player) {
        PlayerParryHandler.ParryData data = PlayerParryHandler.playerData.get(player.getUUID());
        if (data == null) return false;

        long gameTime = player.level().getGameTime();

        // Check active parry window
        if (data.hasActiveParry) {
            long timeSinceParry = gameTime - data.parryStartTime;
            int parryWindow = calculateParryWindow(player);

            // A negative difference, when parryStartTime is from another level's clock, is not
            // counted as inside the window.
            if (timeSinceParry >= 0 && timeSinceParry <= parryWindow) {
                return true;
            }
        }

        // Check recently queued parries with latency compensation
        if (!data.pendingClientTimestamps.isEmpty()) {
            float latency = player.connection != null ? player.connection.latency() : 0;
            // Latency in milliseconds is turned into 50 ms ticks, at most 2; 80 ms gives 1.6
            // ticks.
            float latencyTicks = Math.min(latency / 50.0f, 2.0f); // Cap at 2 ticks
            float effectiveTime = gameTime - latencyTicks;

            for (Long timestamp : data.pendingClientTimestamps) {
                // Absolute difference, so timestamps slightly ahead of server time also match.
                float timeDiff = Math.abs(timestamp - effectiveTime);
                if (timeDiff <= calculateParryWindow(player)) {
                    return true;
                }
            }
        }

        return false;
    }

    private static int calculateParryWindow(ServerPlayer player) {
        // Holding a shield in either hand returns a negative window, which no tick difference
        // fits.
        if (hasShield(player)) return -1; // No reflection with shields

        ItemStack mainHand = player.getMainHandItem();
        if (mainHand.isEmpty()) return 1; // 1 tick for fist

        float speedMod = getWeaponAttackSpeed(mainHand);
        float speed = 5.0f + speedMod; // Base 5 + attack speed modifier
        // With modifier -2.4 the speed is 2.6, giving 0.333 + 1.026 = 1.36, which rounds to 1
        // tick.
        float baseWindow = 0.3333f + (2.6667f / speed);
        int baseTicks = Math.round(baseWindow);

        // Clamp to valid range
        baseTicks = Math.max(1, Math.min(5, baseTicks));

        // Apply enchantment bonus (max +2 ticks)
        int windowLevel = ModEnchantmentHelper.getParryWindowLevel(mainHand);
        // Enchantment adds up to 2 ticks, and the total is still capped at 5.
        int bonusTicks = Math.min(windowLevel, 2); // Hard cap at +2

        // Ensure we don't exceed reasonable limits
        return Math.min(5, baseTicks + bonusTicks); // Max 5 ticks
    }

    private static boolean hasShield(ServerPlayer player) {
        return player.getMainHandItem().getItem() instanceof ShieldItem ||
                player.getOffhandItem().getItem() instanceof ShieldItem;
    }

    private static float getWeaponAttackSpeed(ItemStack stack) {
        if (stack.isEmpty()) return 0;

        // A one-element array lets the lambda accumulate into a local.
        float[] total = {0.0f};
        stack.getAttributeModifiers().forEach(
                EquipmentSlot.MAINHAND,
                (attrHolder, modifier) -> {
                    if (attrHolder.is(Attributes.ATTACK_SPEED)) {
                        total[0] += (float) modifier.amount();
                    }
                }
        );
        return total[0];
    }

    private static List<Projectile> findProjectilesNearPlayer(ServerPlayer player) {
        // Box centred half a block ahead at 70% eye height, 1.6 wide on x and 2.8 on z in world
        // axes, so it does not rotate with the look direction.
        Vec3 lookVec = player.getLookAngle().normalize();
        Vec3 center = player.position()
                .add(0, player.getEyeHeight() * 0.7, 0)
                .add(lookVec.scale(0.5));

        // Create a box in front of player
        AABB detectionBox = new AABB(
                center.x - 0.8, center.y - 1.0, center.z - 1.4,
                center.x + 0.8, center.y + 1.0, center.z + 1.4
        );

        return player.level().getEntitiesOfClass(
                Projectile.class,
                detectionBox,
                projectile -> projectile.isAlive() && projectile.getOwner() != player
        );
    }

    private static boolean reflectProjectile(ServerPlayer player, Projectile projectile) {
        Vec3 lookVec = player.getLookAngle().normalize();
        Vec3 currentMotion = projectile.getDeltaMovement();
        double currentSpeed = currentMotion.length();

        // A stationary projectile is left as is, and no cooldown is applied.
        if (currentSpeed <= 0) return false;

        // Calculate new trajectory (50% speed, +0.15 upward arc)
        double newSpeed = currentSpeed * 0.5;
        double verticalBoost = 0.15; // Always same vertical boost

        // Add some player motion transfer for realism
        Vec3 playerMotion = player.getDeltaMovement();
        double momentumTransfer = 0.3; // 30% of player's motion transfers

        Vec3 newMotion = new Vec3(
                lookVec.x * newSpeed + playerMotion.x * momentumTransfer,
                lookVec.y * newSpeed + verticalBoost + playerMotion.y * momentumTransfer * 0.5,
                lookVec.z * newSpeed + playerMotion.z * momentumTransfer
        );

        // Apply reflection
        projectile.setDeltaMovement(newMotion);
        // Ownership moves to the player, so the owner filter stops the same projectile being
        // reflected back again.
        projectile.setOwner(player);

        // Mark as pickupable and add some effects
        if (projectile instanceof AbstractArrow arrow) {
            arrow.pickup = AbstractArrow.Pickup.ALLOWED;
            // Add some visual effect to show it's reflected
            arrow.setCritArrow(true);
        }

        // Update projectile position to current player view
        Vec3 newPos = player.position()
                .add(lookVec.scale(1.2))
                .add(0, player.getEyeHeight() * 0.7, 0);
        // Moved 1.2 blocks ahead so it leaves the detection box and does not collide with the
        // player.
        projectile.setPos(newPos.x, newPos.y, newPos.z);

        // Clear parry state
        PlayerParryHandler.ParryData data = PlayerParryHandler.playerData.get(player.getUUID());
        if (data != null) {
            data.hasActiveParry = false;
            // Uses up one queued timestamp per reflection so the latency-window check cannot match
            // it again.
            if (!data.pendingClientTimestamps.isEmpty()) {
                data.pendingClientTimestamps.poll();
            }
        }

        // Apply cooldown (reduced for reflection)
        applyReflectionCooldown(player);
        return true;
    }

    private static void applyReflectionCooldown(ServerPlayer player) {
        PlayerParryHandler.ParryData data = PlayerParryHandler.playerData.get(player.getUUID());
        if (data == null) return;

        ItemStack mainHand = player.getMainHandItem();
        int cooldown;

        if (mainHand.isEmpty()) {
            cooldown = 100;
        } else {
            if (mainHand.isDamageableItem()) {
                mainHand.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
            }

            float speed = 4.0f + getWeaponAttackSpeed(mainHand);
            // Fixed-constant version of the parry formula: a modifier of -2.4 gives 85 -
            // round(33.33 * 0.6) = 65, clamped to 6..130.
            cooldown = 85 - Math.round(33.333332f * (speed - 1.0f));
            cooldown = Math.max(6, Math.min(cooldown, 130));
        }

        // Apply enchantment and reduce for reflection
        int recoveryLevel = ModEnchantmentHelper.getParryRecoveryLevel(mainHand);
        float recoveryMultiplier = 1.0f - (recoveryLevel * 0.25f);
        // After clamping and the enchantment, half is taken; 65 with no enchantment gives 33 ticks
        // (32.5 rounded).
        int finalCooldown = Math.round(cooldown * recoveryMultiplier * 0.5f); // 50% of normal cooldown

        player.getCooldowns().addCooldown(Items.SHIELD, finalCooldown);

        data.inRecovery = true;
        data.recoveryTicks = finalCooldown;

        // Apply slowdown
        player.setDeltaMovement(player.getDeltaMovement().scale(0.5));

        // Send notification to client
        PacketDistributor.sendToPlayer(player, new ParrySuccessPacket(
                5, // visibility (lower than normal parry)
                finalCooldown,
                0  // no special freeze
        ));
    }
}
