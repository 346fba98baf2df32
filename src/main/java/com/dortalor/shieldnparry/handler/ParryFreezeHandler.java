/*
 * Freezes a parrying player, their attacker and nearby living entities in place for a number of
 * ticks, then releases them. freezeOnParry records each entity's velocity and end tick in one
 * shared UUID-keyed map and zeroes its motion. The server tick handler zeroes that motion again on
 * each tick while the entity is found alive, until the end tick passes. At that point it restores
 * a player's saved velocity or pushes a non-player away from the player who froze it, and drops
 * the entry. Other code can swap the saved velocity during the freeze, ask whether an entity is
 * frozen, or empty the map.
 */
package com.dortalor.shieldnparry.handler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "shieldnparry")
public class ParryFreezeHandler {

    /**
     * Static and keyed by UUID, so it holds entries from every level at once; an entry stays until
     * the tick handler sees its end tick pass or clearAllFreezes runs.
     */
    private static final Map<UUID, FreezeData> frozenEntities = new HashMap<>();

    /**
     * Per-entity freeze record. originalVelocity is only restored for players; frozenBy names the
     * player whose position sets the direction of a non-player's release push, and stays null for
     * the parrying player's own entry.
     */
    public static class FreezeData {
        public Vec3 originalVelocity;
        public int freezeEndTick;
        public float knockbackStrength;
        public DamageSource damageSource;
        public boolean isPlayer;
        public UUID frozenBy;
    }

    public static void freezeOnParry(ServerPlayer player, LivingEntity attacker, float knockbackStrength,
                                     DamageSource source, int durationTicks) {
        // A zero or negative duration freezes nothing and leaves the map unchanged.
        if (durationTicks <= 0) return;

        long currentTick = player.level().getGameTime();

        FreezeData playerData = new FreezeData();
        playerData.originalVelocity = player.getDeltaMovement();
        // The end tick is an absolute game time, later compared with the overworld game time in
        // onServerTick.
        playerData.freezeEndTick = (int)currentTick + durationTicks;
        playerData.knockbackStrength = knockbackStrength;
        playerData.damageSource = source;
        playerData.isPlayer = true;
        frozenEntities.put(player.getUUID(), playerData);

        player.setDeltaMovement(Vec3.ZERO);
        // hurtMarked makes the server send the new zero velocity to the client.
        player.hurtMarked = true;

        // The attacker gets the same end tick unless it is absent or is the parrying player
        // itself.
        if (attacker != null && !attacker.getUUID().equals(player.getUUID())) {
            FreezeData attackerData = new FreezeData();
            attackerData.originalVelocity = attacker.getDeltaMovement();
            attackerData.freezeEndTick = (int)currentTick + durationTicks;
            attackerData.knockbackStrength = knockbackStrength;
            attackerData.damageSource = source;
            attackerData.isPlayer = attacker instanceof ServerPlayer;
            attackerData.frozenBy = player.getUUID();
            frozenEntities.put(attacker.getUUID(), attackerData);

            attacker.setDeltaMovement(Vec3.ZERO);
            attacker.hurtMarked = true;
        }

        // Short freezes skip bystanders; longer ones freeze them one tick less, e.g. a 5-tick
        // parry gives nearby entities 4 ticks.
        if (durationTicks >= 3) {
            freezeNearbyEntities(player, attacker, durationTicks - 1);
        }
    }

    private static void freezeNearbyEntities(ServerPlayer player, LivingEntity attacker, int durationTicks) {
        long currentTick = player.level().getGameTime();

        // Picks living entities within 3 blocks of the player's box, leaving out the player, the
        // attacker, anything already frozen (so an earlier freeze is never overwritten), dead
        // entities and armor stands.
        List<LivingEntity> nearbyEntities = player.level().getEntitiesOfClass(
                LivingEntity.class,
                player.getBoundingBox().inflate(3.0),
                e -> !e.getUUID().equals(player.getUUID()) &&
                        (attacker == null || !e.getUUID().equals(attacker.getUUID())) &&
                        !frozenEntities.containsKey(e.getUUID()) &&
                        e.isAlive() &&
                        !(e instanceof ArmorStand)
        );

        for (LivingEntity entity : nearbyEntities) {
            FreezeData data = new FreezeData();
            data.originalVelocity = entity.getDeltaMovement();
            data.freezeEndTick = (int)currentTick + durationTicks;
            // Bystanders get a fixed strength of 1.0 and no damage source, whatever the parry
            // strength was.
            data.knockbackStrength = 1.0f;
            data.isPlayer = entity instanceof ServerPlayer;
            data.frozenBy = player.getUUID();
            frozenEntities.put(entity.getUUID(), data);

            entity.setDeltaMovement(Vec3.ZERO);
            entity.hurtMarked = true;
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Skips all lookup work on ticks with nothing frozen.
        if (frozenEntities.isEmpty()) return;

        long currentTick = event.getServer().overworld().getGameTime();
        Iterator<Map.Entry<UUID, FreezeData>> iterator = frozenEntities.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<UUID, FreezeData> entry = iterator.next();
            UUID entityId = entry.getKey();
            FreezeData data = entry.getValue();

            if (currentTick >= data.freezeEndTick) {
                LivingEntity entity = null;

                // Players are found through the player list; other entities by scanning each level
                // until one returns a living entity with this UUID.
                ServerPlayer serverPlayer = event.getServer().getPlayerList().getPlayer(entityId);
                if (serverPlayer == null) {
                    for (ServerLevel level : event.getServer().getAllLevels()) {
                        Entity found = level.getEntity(entityId);
                        if (found instanceof LivingEntity living) {
                            entity = living;
                            break;
                        }
                    }
                } else {
                    entity = serverPlayer;
                }

                if (entity != null && entity.isAlive()) {
                    if (entity instanceof ServerPlayer) {
                        entity.setDeltaMovement(data.originalVelocity);
                        entity.hurtMarked = true;
                        entity.hasImpulse = true;
                    } else {
                        ServerPlayer parryingPlayer = null;
                        if (data.frozenBy != null) {
                            parryingPlayer = event.getServer().getPlayerList().getPlayer(data.frozenBy);
                        }

                        // If the parrying player has left the server, the entity is released with
                        // no push at all.
                        if (parryingPlayer != null) {
                            double dx = entity.getX() - parryingPlayer.getX();
                            double dz = entity.getZ() - parryingPlayer.getZ();
                            double distance = Math.sqrt(dx * dx + dz * dz);

                            // Guards the division when both stand on the same X/Z spot, leaving dx
                            // and dz at zero so only the upward part applies.
                            if (distance > 0) {
                                dx /= distance;
                                dz /= distance;
                            }

                            // Example: strength 1.0 and an entity 3 blocks east of the player give
                            // dx = 1, dz = 0 and motion (0.35, 0.2, 0).
                            double horizontalForce = data.knockbackStrength * 0.35;
                            double verticalForce = data.knockbackStrength * 0.2;

                            entity.setDeltaMovement(
                                    dx * horizontalForce,
                                    verticalForce,
                                    dz * horizontalForce
                            );
                            entity.hurtMarked = true;
                            entity.hasImpulse = true;
                        }
                    }
                }

                // Removed through the iterator so the map can change mid-loop; this also runs when
                // the entity was not found, so missing entities are dropped at expiry.
                iterator.remove();
            } else {
                LivingEntity entity = null;

                ServerPlayer serverPlayer = event.getServer().getPlayerList().getPlayer(entityId);
                if (serverPlayer == null) {
                    for (ServerLevel level : event.getServer().getAllLevels()) {
                        Entity found = level.getEntity(entityId);
                        if (found instanceof LivingEntity living) {
                            entity = living;
                            break;
                        }
                    }
                } else {
                    entity = serverPlayer;
                }

                if (entity != null && entity.isAlive()) {
                    // Motion is zeroed again on each tick because the game keeps updating it
                    // between ticks.
                    entity.setDeltaMovement(Vec3.ZERO);
                    entity.hurtMarked = true;
                }
            }
        }
    }

    /**
     * Replaces the stored velocity only for an entity already in the map; it only matters for
     * players, since non-players are released with a push instead.
     */
    public static void setEntityVelocityAfterFreeze(LivingEntity entity, Vec3 velocity) {
        FreezeData data = frozenEntities.get(entity.getUUID());
        if (data != null) {
            data.originalVelocity = velocity;
        }
    }

    public static boolean isEntityFrozen(UUID entityId) {
        return frozenEntities.containsKey(entityId);
    }

    /**
     * Drops every freeze without restoring velocities; entities simply stop being re-zeroed.
     */
    public static void clearAllFreezes() {
        frozenEntities.clear();
    }
}
