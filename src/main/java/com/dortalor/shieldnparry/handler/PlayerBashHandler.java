/*
 * Drives a shield bash: a player raising a shield charges it, then releases it to lunge along
 * their look direction and strike living entities ahead during a short effect window. Charge and
 * bash state live in two shared UUID-keyed maps. startChargingBash adds a charge entry;
 * releaseChargedBash removes it and, if the charge is high enough and no cooldown runs, sets
 * cooldowns, direction and lunge speed. The server tick handler counts down cooldowns, reapplies
 * the lunge speed, runs applyBashEffects on each effect tick and plays stage sounds while
 * charging, while onLivingDamage cancels damage to the basher during the effect window.
 */
package com.dortalor.shieldnparry.handler;

import com.dortalor.shieldnparry.ClientConfig;
import com.dortalor.shieldnparry.network.BashEffectPacket;
import com.dortalor.shieldnparry.util.ModEnchantmentHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "shieldnparry")
public class PlayerBashHandler {

    /**
     * Kept after a bash ends so its cooldown can count down; this class never removes entries.
     */
    public static final Map<UUID, BashData> playerBashData = new HashMap<>();
    /**
     * Holds an entry only while a player is charging; chargeTicks grows by one per server tick.
     */
    public static final Map<UUID, ChargeData> chargingPlayers = new HashMap<>();
    /**
     * Base cooldown of 120 ticks, six seconds at 20 ticks per second.
     */
    private static final int BASH_COOLDOWN_TICKS = 120;
    /**
     * Lunge speed range; the charge percent interpolates between these, and the maximum also turns
     * speed into a ratio for knockback and reach.
     */
    private static final double MIN_BASH_VELOCITY = 0.8;
    private static final double MAX_BASH_VELOCITY = 2.5;
    /**
     * Knockback range, interpolated by that same speed ratio.
     */
    private static final float MIN_BASH_KNOCKBACK = 0.01f;
    private static final float MAX_BASH_KNOCKBACK = 0.25f;
    /**
     * Hit targets get Slowness for twice this, 40 ticks.
     */
    private static final int SLOWNESS_DURATION = 20;

    public static class BashData {
        /**
         * bashCooldown gates new bashes; clientCooldown counts down in step and is the value sent
         * to the client.
         */
        public int bashCooldown = 0;
        public int clientCooldown = 0;
        /**
         * Remaining ticks on which hits are checked and incoming damage to the basher is
         * cancelled.
         */
        public int bashEffectTicks = 0;
        public Vec3 bashDirection;
        public int hitsThisBash = 0;
        /**
         * Stops the same entity being hit twice within one bash's effect window.
         */
        public Set<UUID> hitEntities = new HashSet<>();
        /**
         * Lunge speed reapplied each tick while accelerationTicksRemaining counts down.
         */
        public double currentVelocity = 0;
        public int accelerationTicksRemaining = 0;
    }

    public static class ChargeData {
        /**
         * Highest charge stage already announced, so each stage sound plays only once.
         */
        public int chargeTicks = 0;
        public int lastStage = 0;
    }

    public static void startChargingBash(ServerPlayer player) {
        UUID id = player.getUUID();
        ItemStack shieldItemStack = player.getUseItem();

        // Charging only starts while the player is actively using a shield.
        if (!player.isUsingItem()
                || !(shieldItemStack.getItem() instanceof ShieldItem)) return;

        // No charge can begin while a bash cooldown runs; a new charge replaces any old entry.
        if (playerBashData.containsKey(id) && playerBashData.get(id).bashCooldown > 0) return;

        chargingPlayers.put(id, new ChargeData());
    }

    public static void stopChargingBash(ServerPlayer player) {
        chargingPlayers.remove(player.getUUID());
    }

    public static void releaseChargedBash(ServerPlayer player, float chargePercent) {
        UUID id = player.getUUID();
        // The charge entry is removed first, so even a rejected release ends charging.
        chargingPlayers.remove(id);

        // Under a third of a charge does nothing, and no bash data is created.
        if (chargePercent < 0.33f) return;

        BashData bashData = playerBashData.computeIfAbsent(id, k -> new BashData());
        if (bashData.bashCooldown > 0) return;

        ItemStack shieldItemStack = player.getUseItem();

        if (!player.isUsingItem()
                || !(shieldItemStack.getItem() instanceof ShieldItem)) return;

        ItemStack mainHand = player.getMainHandItem();
        ItemStack offHand = player.getOffhandItem();
        // The weapon is the hand without a shield: the off hand if the main hand holds one,
        // otherwise the main hand.
        ItemStack weapon = mainHand.getItem() instanceof ShieldItem ? offHand : mainHand;

        int lungeLevel = ModEnchantmentHelper.getLungeLevel(weapon);

        int cooldownMultiplier = 1;
        if (lungeLevel > 0) {
            // Truncated to int: lunge levels 1 to 3 give 1.33, 1.66 and 1.99, all cast to 1, so
            // the cooldown only doubles to 240 ticks at level 4 (2.32).
            cooldownMultiplier = (int) (1 + (lungeLevel * 0.33));
        }

        bashData.bashCooldown = BASH_COOLDOWN_TICKS * cooldownMultiplier;
        bashData.clientCooldown = BASH_COOLDOWN_TICKS * cooldownMultiplier;

        // Hits are checked on the next two server ticks.
        bashData.bashEffectTicks = 2;
        bashData.bashDirection = player.getLookAngle().normalize();
        bashData.hitsThisBash = 0;
        bashData.hitEntities.clear();

        // The item cooldown uses the base 120 ticks whatever the lunge multiplier.
        player.getCooldowns().addCooldown(shieldItemStack.getItem(), BASH_COOLDOWN_TICKS);

        // Example: chargePercent 0.5 gives 0.8 + 1.7 * 0.5 = 1.65; a full charge gives 2.5.
        double velocity = MIN_BASH_VELOCITY + (MAX_BASH_VELOCITY - MIN_BASH_VELOCITY) * chargePercent;
        applyChargedBashVelocity(player, bashData.bashDirection, velocity, chargePercent, lungeLevel);

        String soundId = ClientConfig.getShieldBashSound();
        // Volume grows with charge, from 0.8 at none to 1.5 at full, scaled by the configured
        // multiplier; pitch varies from 0.9 to 1.1.
        player.level().playSound(null, player.blockPosition(),
                SoundEvent.createVariableRangeEvent(ResourceLocation.parse(soundId)),
                SoundSource.PLAYERS,
                (float)((0.8f + chargePercent * 0.7f) * ClientConfig.getSoundVolumeMultiplier()),
                0.9f + player.getRandom().nextFloat() * 0.2f);

        player.level().playSound(null, player.blockPosition(),
                SoundEvent.createVariableRangeEvent(ResourceLocation.parse("minecraft:item.shield.block")),
                SoundSource.PLAYERS,
                1.0f,
                0.8f + player.getRandom().nextFloat() * 0.4f);
    }

    private static void applyChargedBashVelocity(ServerPlayer player, Vec3 direction, double velocity, float chargePercent, int lungeLevel) {
        if (lungeLevel > 0) {
            // Each lunge level adds a third, so 1.65 at level 1 becomes about 2.2.
            velocity *= (1.0f + (lungeLevel * 0.333f));
        }

        if (!player.onGround()) {
            // Airborne bashes keep 70% of the speed, e.g. 2.2 becomes 1.54.
            velocity *= 0.7;
        }

        BashData data = playerBashData.get(player.getUUID());
        if (data != null) {
            data.currentVelocity = velocity;
            // The lunge is held for 5 to 15 ticks: chargePercent 0.5 gives 5 + 5 = 10, the minimum
            // 0.33 gives 3 + 5 = 8.
            data.accelerationTicksRemaining = (int)(chargePercent * 10) + 5;
        }

        double velocityX = direction.x * velocity;
        double velocityZ = direction.z * velocity;

        // Only horizontal motion is replaced; the current vertical speed is kept so jumps and
        // falls carry on.
        player.setDeltaMovement(velocityX, player.getDeltaMovement().y, velocityZ);
        player.hurtMarked = true;
        player.hasImpulse = true;
    }

    public static void attemptBash(ServerPlayer player) {
        // An uncharged bash uses exactly the minimum charge, so it passes the 0.33 check and
        // lunges at 0.8 + 1.7 * 0.33, about 1.36.
        releaseChargedBash(player, 0.33f);
    }

    private static void applyBashEffects(ServerPlayer player, BashData data) {
        ItemStack mainHand = player.getMainHandItem();
        ItemStack offHand = player.getOffhandItem();
        ItemStack weapon = mainHand.getItem() instanceof ShieldItem ? offHand : mainHand;

        int lungeLevel = ModEnchantmentHelper.getLungeLevel(weapon);
        float lungeKnockbackBonus = lungeLevel * 0.25f;

        float weaponDamage = 0.0f;
        if (!weapon.isEmpty()) {
            float[] total = new float[]{0f};
            // Sums the main-hand attack-damage modifier amounts from the weapon's own modifiers;
            // the one-element array lets the lambda accumulate.
            weapon.getAttributeModifiers().forEach(EquipmentSlot.MAINHAND, (attrHolder, modifier) -> {
                attrHolder.unwrapKey().ifPresent(key -> {
                    if (key.location().toString().equals("minecraft:generic.attack_damage")) {
                        total[0] += (float) modifier.amount();
                    }
                });
            });
            weaponDamage = total[0];
        }

        // Example: modifiers totalling 8 and lunge level 1 give max(1, 2) + 1 = 3 damage; an empty
        // hand gives 1 plus the lunge level.
        float bashDamage = Math.max(1.0f, weaponDamage * 0.25f) + lungeLevel;
        // Example: speed 1.65 gives ratio 0.66 and base knockback 0.01 + 0.24 * 0.66, about 0.168.
        float baseKnockback = MIN_BASH_KNOCKBACK + (MAX_BASH_KNOCKBACK - MIN_BASH_KNOCKBACK) * (float)(data.currentVelocity / MAX_BASH_VELOCITY);
        float knockbackMultiplier = (baseKnockback + lungeKnockbackBonus) / 1.5f;

        Vec3 playerPos = player.position().add(0, player.getBbHeight() * 0.5, 0);
        // Reach grows with speed, from 1.1 to 1.6 blocks at ratio 1; lunge levels can push the
        // ratio, and so the reach, past that.
        double maxDistance = 1.1 + (data.currentVelocity / MAX_BASH_VELOCITY) * 0.5;

        List<LivingEntity> entities = player.level().getEntitiesOfClass(
                LivingEntity.class, player.getBoundingBox().inflate(maxDistance),
                e -> {
                    // Skips the basher, dead entities and anything already hit during this bash.
                    if (e == player || !e.isAlive() || data.hitEntities.contains(e.getUUID())) return false;

                    Vec3 entityPos = e.position().add(0, e.getBbHeight() * 0.5, 0);
                    double distance = playerPos.distanceTo(entityPos);

                    if (distance > maxDistance) return false;

                    // Anything within one block of the player's centre is hit whichever way the
                    // player faces.
                    if (distance < 1.0) {
                        return true;
                    }

                    Vec3 toEntity = entityPos.subtract(playerPos).normalize();
                    double dot = data.bashDirection.dot(toEntity);

                    // Farther targets must lie within about 72 degrees of the bash direction
                    // (cosine above 0.3).
                    return dot > 0.3;
                }
        );

        for (LivingEntity entity : entities) {
            float knockbackResistance = (float) entity.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
            // Resistance is clamped to 0..1 and removes at most 40% of the knockback.
            knockbackResistance = Math.max(0.0f, Math.min(1.0f, knockbackResistance));
            entity.hurt(player.level().damageSources().playerAttack(player), bashDamage);

            Vec3 entityPos = entity.position().add(0, entity.getBbHeight() * 0.5, 0);
            Vec3 toEntity = entityPos.subtract(playerPos).normalize();

            Vec3 knockbackDir;
            if (playerPos.distanceTo(entityPos) < 1.0) {
                // Close targets are pushed along the bash direction with a small lift; farther
                // ones also get 0.6 of the direction toward them, so they are pushed outward.
                knockbackDir = new Vec3(data.bashDirection.x, 0.25, data.bashDirection.z).normalize();
            } else {
                knockbackDir = new Vec3(data.bashDirection.x, 0.25, data.bashDirection.z).normalize()
                        .add(toEntity.scale(0.6)).normalize();
            }

            float velocityBasedKnockback = (float)(data.currentVelocity / MAX_BASH_VELOCITY);
            // Continuing the example: (0.112 + 0.66) * 1.0, about 0.77, for a target with no
            // resistance, or about 0.46 at full resistance.
            float effectiveKnockback = (knockbackMultiplier + velocityBasedKnockback) * (1.0f - knockbackResistance * 0.4f);

            // A small downward bias is added before scaling, lowering the lift slightly.
            knockbackDir = knockbackDir.add(new Vec3(0, -0.05, 0)).normalize();

            Vec3 scaledKnockback = knockbackDir.scale(effectiveKnockback);
            // Knockback is added to the target's existing motion rather than replacing it.
            entity.setDeltaMovement(entity.getDeltaMovement().add(scaledKnockback));

            // Amplifier 1 is Slowness II; it is not ambient and its particles are visible.
            entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, SLOWNESS_DURATION * 2, 1, false, true));
            data.hitsThisBash++;
            data.hitEntities.add(entity.getUUID());

            // Puff of particles ahead of the hit, drifting back against the bash direction
            if (player.level() instanceof ServerLevel serverLevel) {
                // midpoint between player and entity
                double cx = (player.getX() + entity.getX()) / 2.0;
                // The height midpoint uses the target's body centre rather than its feet.
                double cy = (player.getY() + entity.getY() + entity.getBbHeight() / 2.0) / 2.0;
                double cz = (player.getZ() + entity.getZ()) / 2.0;

                // 15 samples per burst
                for (int i = 0; i < 15; i++) {
                    // Distance along the bash direction from the midpoint
                    double along = 1.0 + serverLevel.random.nextDouble() * 0.60; // 1.0..1.60 blocks

                    // Slight lateral spread + height jitter
                    double side = (serverLevel.random.nextDouble() - 0.5) * 2.0; // ±1.0
                    // This jitter ranges from -0.25 to 1.25 blocks.
                    double vertJitter = (serverLevel.random.nextDouble() - 0.5) * 1.50 + 0.50;

                    // Spawn position along the bash direction
                    double px = cx + data.bashDirection.x * along;
                    // Raised a further 0.9 blocks above the midpoint.
                    double py = cy + 0.90 + data.bashDirection.y * along + vertJitter;
                    double pz = cz + data.bashDirection.z * along;

                    // Slight sideways offset from path (perpendicular to X–Z)
                    Vec3 right = new Vec3(-data.bashDirection.z, 0, data.bashDirection.x).normalize();
                    // When the bash points straight up or down the perpendicular has almost no
                    // length, so the sideways offset is skipped.
                    if (right.lengthSqr() > 0.01) {
                        px += right.x * side;
                        pz += right.z * side;
                    }

                    // Motion: opposite the bash direction, with a slight upward bias
                    double baseSpeed = 0.12;
                    double speedVar   = 0.12;
                    double speed = baseSpeed + serverLevel.random.nextDouble() * speedVar;

                    double vx = -data.bashDirection.x * speed;
                    double vz = -data.bashDirection.z * speed;
                    // Vertical drift keeps 40% of the reversed vertical direction plus a constant
                    // 0.03 upward.
                    double vy = (-data.bashDirection.y * speed * 0.40) + 0.03;

                    // Tiny random wobble
                    double wobble = 0.04;
                    vx += (serverLevel.random.nextDouble() - 0.5) * wobble;
                    vz += (serverLevel.random.nextDouble() - 0.5) * wobble;
                    // Subtracting 0.10 instead of 0.5 biases this wobble upward, giving a range of
                    // -0.002 to 0.018.
                    vy += (serverLevel.random.nextDouble() - 0.10) * wobble * 0.5;

                    // Cloud burst
                    serverLevel.sendParticles(
                            ParticleTypes.CLOUD,
                            px, py, pz,
                            1, vx, vy, vz, 0.0
                    );

                    // Denser smoke every few samples
                    if (i % 4 == 0) {
                        // Samples 0, 4, 8 and 12 add a white smoke particle moving 1.6 times
                        // faster.
                        serverLevel.sendParticles(
                                ParticleTypes.WHITE_SMOKE,
                                px, py, pz,
                                1, vx * 1.6, vy * 1.6, vz * 1.6, 0.0
                        );
                    }

                    // Occasional campfire smoke puff
                    if (serverLevel.random.nextDouble() < 0.15) {
                        // About 15% of samples add a campfire smoke puff, offset by up to 0.075
                        // blocks on each axis.
                        double sx = px + (serverLevel.random.nextDouble() - 0.5) * 0.15;
                        double sy = py + (serverLevel.random.nextDouble() - 0.5) * 0.15;
                        double sz = pz + (serverLevel.random.nextDouble() - 0.5) * 0.15;
                        serverLevel.sendParticles(
                                ParticleTypes.CAMPFIRE_COSY_SMOKE,
                                sx, sy, sz,
                                1, vx * 0.8, vy * 0.8, vz * 0.8, 0.0
                        );
                    }
                }
            }


            // Played once for each entity hit, at the target's position.
            player.level().playSound(null, entity.blockPosition(),
                    SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("shieldnparry", "shield_bash")),
                    SoundSource.PLAYERS,
                    1.2f,
                    1.0f + player.getRandom().nextFloat() * 0.3f);
        }
    }

    @SubscribeEvent
    public static void onLivingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        UUID playerId = player.getUUID();
        BashData data = playerBashData.get(playerId);

        // Incoming damage is cancelled while the effect window lasts, the first two ticks after
        // release.
        if (data != null && data.bashEffectTicks > 0) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void serverTick(ServerTickEvent.Post event) {
        // Entries are processed even while the player is offline, so cooldowns still count down,
        // but movement, hits and packets need the player online.
        playerBashData.forEach((id, data) -> {
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(id);

            if (data.bashCooldown > 0) {
                data.bashCooldown--;
            }
            if (data.clientCooldown > 0) {
                data.clientCooldown--;
            }

            // Horizontal speed is reapplied every tick so the lunge keeps its speed against
            // friction; hurtMarked tells the client about it.
            if (data.accelerationTicksRemaining > 0 && data.bashDirection != null && player != null) {
                data.accelerationTicksRemaining--;

                double velocityX = data.bashDirection.x * data.currentVelocity;
                double velocityZ = data.bashDirection.z * data.currentVelocity;
                player.setDeltaMovement(velocityX, player.getDeltaMovement().y, velocityZ);
                player.hurtMarked = true;
            }

            // The counter drops before hits are checked, so a starting value of 2 gives hit checks
            // on two ticks.
            if (data.bashEffectTicks > 0) {
                data.bashEffectTicks--;

                if (player != null && data.bashDirection != null) {
                    applyBashEffects(player, data);
                }

                if (player != null) {
                    // The client gets the remaining cooldown and the hit count so far on each
                    // effect tick.
                    PacketDistributor.sendToPlayer(player, new BashEffectPacket(data.clientCooldown, data.hitsThisBash));
                }

                // This resets the hit state after the last effect tick so the next bash starts
                // clean; the lunge keeps its speed until its acceleration ticks run out.
                if (data.bashEffectTicks <= 0) {
                    data.hitEntities.clear();
                    data.hitsThisBash = 0;
                }
            }
        });

        chargingPlayers.forEach((id, chargeData) -> {
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(id);
            if (player != null) {
                // Charge only advances while the player is online.
                chargeData.chargeTicks++;

                // Past 100 ticks the charge is full and nothing more happens, though chargeTicks
                // keeps counting.
                if (chargeData.chargeTicks > 100) return;

                int newStage = 0;
                // Stages begin at 33, 66 and 100 ticks; a stage is announced only when it first
                // exceeds lastStage.
                if (chargeData.chargeTicks >= 33) newStage = 1;
                if (chargeData.chargeTicks >= 66) newStage = 2;
                if (chargeData.chargeTicks >= 100) newStage = 3;

                if (newStage > chargeData.lastStage) {
                    chargeData.lastStage = newStage;

                    String soundResource;
                    float pitch;
                    float volume = 0.7f;

                    if (newStage <= 2) {
                        soundResource = ClientConfig.useCustomSounds() ? "shieldnparry:shield_charging" : "minecraft:block.metal.step";
                        // Stages 1 and 2 rise in pitch, 0.75 then 1.0; stage 3 plays the charged
                        // sound louder, at 0.9.
                        pitch = 0.5f + newStage * 0.25f;
                    } else {
                        soundResource = ClientConfig.useCustomSounds() ? "shieldnparry:shield_charged" : "minecraft:block.metal.step";
                        pitch = 1.0f;
                        volume = 0.9f;
                    }

                    player.level().playSound(null, player.blockPosition(),
                            SoundEvent.createVariableRangeEvent(ResourceLocation.parse(soundResource)),
                            SoundSource.PLAYERS,
                            volume * (float)ClientConfig.getSoundVolumeMultiplier(),
                            pitch);

                    // Every other player within 16 blocks of the charger also gets a direct sound
                    // packet at 70% of that volume.
                    List<ServerPlayer> nearbyPlayers = player.level().getEntitiesOfClass(
                            ServerPlayer.class, player.getBoundingBox().inflate(16.0));

                    for (ServerPlayer nearbyPlayer : nearbyPlayers) {
                        if (nearbyPlayer != player) {
                            nearbyPlayer.connection.send(new ClientboundSoundPacket(
                                    Holder.direct(SoundEvent.createVariableRangeEvent(ResourceLocation.parse(soundResource))),
                                    SoundSource.PLAYERS, player.getX(), player.getY(), player.getZ(),
                                    volume * 0.7f * (float)ClientConfig.getSoundVolumeMultiplier(),
                                    pitch, player.level().getRandom().nextLong()
                            ));
                        }
                    }
                }
            }
        });
    }
}
