package com.dortalor.shieldnparry.handler;

import com.dortalor.shieldnparry.ServerConfig;
import com.dortalor.shieldnparry.events.ModEvents;
import com.dortalor.shieldnparry.network.CombatRollEffectPacket;
import com.dortalor.shieldnparry.network.ParryFailurePacket;
import com.dortalor.shieldnparry.network.ParryPosePacket;
import com.dortalor.shieldnparry.network.ParrySuccessPacket;
import com.dortalor.shieldnparry.util.ModEnchantmentHelper;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "shieldnparry")
public class PlayerParryHandler {

    // GLOBAL STATE: Stores data for ALL players
    public static final Map<UUID, ParryData> playerData = new HashMap<>();

    private static final int ANIMATION_LOCK = 20;

    // Simple Data Holder
    public static class ParryData {
        public int consecutiveAttempts = 0;
        public boolean inRecovery = false;
        public int recoveryTicks = 0;
        public boolean hasActiveParry = false;
        public long parryStartTime = 0;
        public Queue<Long> pendingClientTimestamps = new ArrayDeque<>();

        public long lastAttemptServerTick = -100;
    }

    // --- ATTEMPT PARRY ---
    public static void attemptParry(ServerPlayer player, long clientTimestamp) {
        UUID id = player.getUUID();
        ParryData data = playerData.computeIfAbsent(id, k -> new ParryData());
        if (player.isUsingItem()) {
            player.stopUsingItem();
        }
        long now = player.level().getGameTime();

        // Ignores attempts arriving within 2 ticks of the last one; the tick is recorded before
        // the recovery check, so spam during recovery still refreshes it.
        if (now - data.lastAttemptServerTick < 2) return;
        data.lastAttemptServerTick = now;

        if (data.inRecovery) {
            // An attempt during recovery counts as a failure, raising consecutiveAttempts and
            // lengthening the next penalty.
            triggerFailure(player, data, "system.cooldown");
            return;
        }

        // A second attempt while one is active is dropped silently, keeping the original start
        // time.
        if (data.hasActiveParry) return;


        data.hasActiveParry = true;
        data.parryStartTime = now;



        data.pendingClientTimestamps.offer(clientTimestamp);
        // Bounds the queue to the 5 newest client timestamps; older ones are discarded first.
        while (data.pendingClientTimestamps.size() > 5) {
            data.pendingClientTimestamps.poll();
        }



        sendParryPoseToOthers(player, true);
    }

    // --- EXECUTE SUCCESS ---
    public static void executeSuccessfulParry(ServerPlayer player, ParryData data, DamageSource source) {
        data.consecutiveAttempts = 0;

        ItemStack mainHand = player.getMainHandItem();
        int cooldown;

        if (mainHand.isEmpty()) {
            cooldown = ServerConfig.getBaseParryCooldown();
        } else {
            if (mainHand.isDamageableItem()) {
                mainHand.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
            }

            float speed = 4.0f + ModEvents.getWeaponAttribute(mainHand, EquipmentSlot.MAINHAND, Attributes.ATTACK_SPEED);
            // Faster weapons shorten the cooldown. With attack speed modifier -2.4, speed is 1.6,
            // so the base is reduced by round(multiplier / 0.6 * 0.6), that is, by the multiplier
            // rounded.
            cooldown = (int) (ServerConfig.getBaseParryCooldown() - (Math.round(ServerConfig.getSpeedToCooldownMultiplier() / 0.6f * (speed - 1.0f))));
            // The clamp runs before the enchantment, so the final cooldown can drop below the
            // configured minimum.
            cooldown = Math.max(ServerConfig.getMinCooldownTicks(), Math.min(ServerConfig.getMaxCooldownTicks(), cooldown));
        }

        // APPLY PARRY RECOVERY ENCHANTMENT
        int recoveryLevel = ModEnchantmentHelper.getParryRecoveryLevel(mainHand);
        // Each recovery level removes 25%; level 4 or higher gives a multiplier of zero or below,
        // so no cooldown.
        float recoveryMultiplier = 1.0f - (recoveryLevel * 0.25f); // 25% per level
        int finalCooldown = Math.round(cooldown * recoveryMultiplier);

        player.getCooldowns().addCooldown(Items.SHIELD, finalCooldown);

        data.inRecovery = true;
        // recoveryTicks mirrors the item cooldown so the tick loop ends recovery at the same time.
        data.recoveryTicks = finalCooldown;

        // Send success feedback
        PacketDistributor.sendToPlayer(player, new CombatRollEffectPacket(true));

        // Slow down player on successful parry
        // Skip the slowdown while the player is frozen
        if (!ParryFreezeHandler.isEntityFrozen(player.getUUID())) {
            player.setDeltaMovement(player.getDeltaMovement().scale(0.5));
        }

        // Success sound - heavy impact feedback
        player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_KNOCKBACK,
                SoundSource.PLAYERS, 1.5f, 0.9f + player.getRandom().nextFloat() * 0.2f);

        // Get the main attacking entity from the damage source
        LivingEntity mainAttacker = source.getEntity() instanceof LivingEntity attacker ? attacker : null;

        // Apply stagger to nearby enemies - only if not frozen
        if (!ParryFreezeHandler.isEntityFrozen(player.getUUID())) {
            staggerNearbyEntities(player, mainAttacker);
        }

        // Spawn particle effect around the player
        spawnParrySuccessParticles(player);

        // Send server-side parry success packet with freeze duration
        PacketDistributor.sendToPlayer(player, new ParrySuccessPacket(
                10,
                finalCooldown,
                ServerConfig.getFreezeDurationTicks()
        ));

        // Cleared last so the timeout in serverTick cannot also fail this parry.
        data.hasActiveParry = false;
        sendParryPoseToOthers(player, false);
    }

    // --- TRIGGER FAILURE ---
    public static void triggerFailure(ServerPlayer player, ParryData data, String reason) {
        // Increase consecutive attempts
        data.consecutiveAttempts++;

        // Failure penalty scales with consecutive attempts and includes current attempt
        int cooldownTicks = ServerConfig.getFailureCooldown() + (int)(data.consecutiveAttempts * ServerConfig.getConsecutiveFailurePenalty());

        // Cap the maximum cooldown at 250 ticks
        cooldownTicks = Math.min(cooldownTicks, 250);

        // Determine if this is an empty parry or real failure
        boolean wasEmptyParry = "combat.parry.empty".equals(reason);
        // Empty parries halve the penalty but never go below 30 ticks, even when the halved value
        // is smaller.
        if (wasEmptyParry) {
            // Reduce cooldown for empty parries
            cooldownTicks = Math.max(30, cooldownTicks / 2);
        }

        // Apply cooldown
        player.getCooldowns().addCooldown(Items.SHIELD, cooldownTicks);

        // Set recovery state
        data.inRecovery = true;
        data.recoveryTicks = cooldownTicks;
        data.hasActiveParry = false;

        // Safety: Stop pose immediately if player had one pending (Lag safety)
        sendParryPoseToOthers(player, false);

        // Send failure feedback to client
        PacketDistributor.sendToPlayer(player, new CombatRollEffectPacket(false));

        // Send specific feedback based on failure type
        player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_WEAK,
                SoundSource.PLAYERS, wasEmptyParry ? 0.8f : 1.2f, 0.9f + player.getRandom().nextFloat() * 0.2f);

        // Visual feedback: Apply temporary slowdown effect
        int amplifier = wasEmptyParry ? 0 : 1; // Less slowdown for empty parries
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, amplifier, false, false));

        // Send failure packet with duration for client-side reset
        PacketDistributor.sendToPlayer(player, new ParryFailurePacket(ANIMATION_LOCK, wasEmptyParry ? 0.0f : 5.0f, cooldownTicks));
    }
    /**
     * Affects living entities within 2 blocks of the player's box that are in line of sight; the
     * attacker gets a near-total stun and stronger knockback than bystanders.
     */
    public static void staggerNearbyEntities(ServerPlayer player, LivingEntity mainAttacker) {
        AABB area = player.getBoundingBox().inflate(2.0);
        List<LivingEntity> entities = player.level().getEntitiesOfClass(
                LivingEntity.class, area,
                e -> e != player && e.isAlive() && player.hasLineOfSight(e)
        );

        for (LivingEntity entity : entities) {
            // Special handling for the main attacker - fully stun them
            if (entity == mainAttacker) {
                // Full stun - no movement, no actions
                entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 10, 127, false, false));
                entity.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 1, false, false));

                // Knock them back significantly
                double dx = entity.getX() - player.getX();
                double dz = entity.getZ() - player.getZ();
                // Horizontal distance only; when an entity stands exactly on the player, direction
                // stays zero and only the vertical push applies.
                double distance = Math.sqrt(dx * dx + dz * dz);

                if (distance > 0) {
                    dx /= distance;
                    dz /= distance;
                }

                // Strong knockback for the attacker
                double knockbackStrength = 0.9;
                // hurtMarked makes the server send the new velocity to clients.
                entity.setDeltaMovement(dx * knockbackStrength, 0.3, dz * knockbackStrength);

                // Mark velocity changed
                entity.hurtMarked = true;
            } else {
                // Other entities just get stunned briefly
                entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 2));

                // Light knockback for nearby entities
                double dx = entity.getX() - player.getX();
                double dz = entity.getZ() - player.getZ();
                double distance = Math.sqrt(dx * dx + dz * dz);

                if (distance > 0) {
                    dx /= distance;
                    dz /= distance;
                }

                // Light knockback
                double knockbackStrength = 0.8;
                entity.setDeltaMovement(dx * knockbackStrength, 0.2, dz * knockbackStrength);
                entity.hurtMarked = true;
            }
        }
    }

    // Particle effect around the player
    private static void spawnParrySuccessParticles(ServerPlayer player) {
        // Particles can only be sent from a server level.
        if (player.level() instanceof ServerLevel serverLevel) {
            double x = player.getX();
            double y = player.getY() + 1.0;
            double z = player.getZ();

            // Particle circle with white/cloud effect
            int baseParticles = 20;

            for (int i = 0; i < baseParticles; i++) {
                double angle = Math.random() * Math.PI * 2;
                double radius = 1.0 + Math.random() * 1.5;
                double px = x + Math.cos(angle) * radius;
                double pz = z + Math.sin(angle) * radius;
                double py = y + (Math.random() - 0.5);

                serverLevel.sendParticles(ParticleTypes.CLOUD,
                        px, py, pz, 1, 0, 0, 0, 0.1);

                // Also add some dust particles for extra effect
                if (i % 4 == 0) {
                    serverLevel.sendParticles(ParticleTypes.DUST_PLUME,
                            px, py, pz, 1, 0, 0, 0, 0.05);
                }
            }
        }
    }

    // --- SERVER TICK ---
    @SubscribeEvent
    public static void serverTick(ServerTickEvent.Post event) {
        // An explicit iterator is needed so entries can be removed during the loop without a
        // concurrent modification error.
        Iterator<Map.Entry<UUID, ParryData>> iterator = playerData.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<UUID, ParryData> entry = iterator.next();
            UUID id = entry.getKey();
            ParryData data = entry.getValue();



            ServerPlayer player = event.getServer().getPlayerList().getPlayer(id);

            // CLEANUP: If player is offline/null, remove them and stop processing
            if (player == null) {
                iterator.remove();
                continue;
            }

            // Uses overworld time, matching the per-level times stored elsewhere only while they
            // share a clock.
            long gameTime = event.getServer().overworld().getGameTime();

            // Decrease recovery ticks
            if (data.recoveryTicks > 0) {
                data.recoveryTicks--;
            }

            // Handle recovery completion
            if (data.inRecovery && data.recoveryTicks <= 0) {
                data.inRecovery = false;
            }

            // Active parry timeout (server safety)
            if (data.hasActiveParry && (gameTime - data.parryStartTime > 8)) {
                triggerFailure(player, data, "combat.parry.empty");
                data.hasActiveParry = false;
            }

            // Clean up old timestamps
            data.pendingClientTimestamps.removeIf(t -> gameTime - t > 10);

            // Remove the data once nothing is pending
            if (!data.hasActiveParry && data.recoveryTicks <= 0 && data.pendingClientTimestamps.isEmpty()) {
                iterator.remove();
            }
        }
    }

    // --- HELPER: Sync Pose ---
    private static void sendParryPoseToOthers(ServerPlayer player, boolean parrying) {
        // The sender is skipped, since it shows its own pose locally.
        ParryPosePacket pkt = new ParryPosePacket(player.getUUID(), parrying);
        for (ServerPlayer tracker : player.getServer().getPlayerList().getPlayers()) {
            if (tracker != player) {
                PacketDistributor.sendToPlayer(tracker, pkt);
            }
        }
    }
}
