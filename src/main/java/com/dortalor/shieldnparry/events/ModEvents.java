/*
 * Runs before damage is applied to a server player and decides whether that hit was parried. Parry
 * state comes from PlayerParryHandler's per-player map, and bash state comes from
 * PlayerBashHandler's. A hit counts as parried when it lands inside the weapon-derived window
 * after a server-recorded parry start, or near a pending client timestamp adjusted for latency. A
 * parry reduces the damage, strips some effects, and applies knockback or a freeze through
 * ParryFreezeHandler. It then hands off to PlayerParryHandler. An armed parry that matches no hit
 * is reported as a miss.
 */
package com.dortalor.shieldnparry.events;

import com.dortalor.shieldnparry.ServerConfig;
import com.dortalor.shieldnparry.handler.ParryFreezeHandler;
import com.dortalor.shieldnparry.handler.PlayerBashHandler;
import com.dortalor.shieldnparry.handler.PlayerParryHandler;
import com.dortalor.shieldnparry.util.ModEnchantmentHelper;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

@EventBusSubscriber(modid = "shieldnparry")
public class ModEvents {

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Pre event) {
        // Only ServerPlayer targets are handled, so mobs and other entities pass through
        // untouched.
        if (event.getEntity() instanceof ServerPlayer player) {
            PlayerParryHandler.ParryData data = PlayerParryHandler.playerData.get(player.getUUID());
            DamageSource source = event.getSource();
            
            PlayerBashHandler.BashData bashData = PlayerBashHandler.playerBashData.get(player.getUUID());
            // The bash check comes before any parry logic. During a bash, damage is zeroed while
            // an armed parry stays armed and no failure fires.
            if (bashData != null && bashData.bashEffectTicks > 0) {
                event.setNewDamage(0.0f);
                return;
            }
            
            if (data != null) {
                
                int parryWindow = calculateParryWindow(player);
                // A window of zero, for example while a shield is held, returns before touching
                // parry state. An armed parry is therefore not consumed by such hits.
                if (parryWindow <= 0) return;

                ItemStack attackerWeapon = null;
                // getEntity is the responsible entity, such as an arrow's shooter. A shooter's
                // weapon, like a crossbow with Piercing, is checked too.
                if (source.getEntity() instanceof LivingEntity attacker) {
                    attackerWeapon = attacker.getMainHandItem();
                }

                // A hit that can't be parried is never parried; it consumes an active parry and
                // counts as a failure only when one is active.
                if (!canParryDamage(source, attackerWeapon)) {
                    if (data.hasActiveParry) {
                        PlayerParryHandler.triggerFailure(player, data, "combat.parry.cannot_parry");
                        data.hasActiveParry = false;
                    }
                    return;
                }
                
                long damageTime = player.level().getGameTime();
                boolean parrySuccess = false;
                
                if (data.hasActiveParry) {
                    long timeSinceParry = damageTime - data.parryStartTime;
                    // Both sides of the window are inclusive and measured in game ticks. With a
                    // start at tick 100 and a window of 6, hits at ticks 100 to 106 succeed and a
                    // hit at 107 does not. A negative difference is rejected.
                    if (timeSinceParry >= 0 && timeSinceParry <= parryWindow) {
                        parrySuccess = true;
                        data.hasActiveParry = false; 
                    }
                }
                
                if (!parrySuccess && !data.pendingClientTimestamps.isEmpty()) {
                    // Latency is in milliseconds, and 50 ms is one tick. For example, 150 ms gives
                    // 3 ticks, capped to 2, so damage at tick 1000 is compared as tick 998.
                    float estimatedLatency = player.connection != null ? player.connection.latency() : 0;
                    float latencyTicks = Math.min(estimatedLatency / 50.0f, 2.0f); // cap at ~0.1 s
                    float effectiveClientTime = damageTime - latencyTicks;
                    
                    for (Long clientTimestamp : data.pendingClientTimestamps) {
                        // The absolute difference accepts client presses on either side of the
                        // adjusted time. A timestamp of 995 with a window of 5 matches tick 998.
                        float timeDiff = Math.abs(clientTimestamp - effectiveClientTime);
                        if (timeDiff <= parryWindow) {
                            parrySuccess = true;
                            // The matched timestamp is removed, so each client press can parry at
                            // most one hit.
                            data.pendingClientTimestamps.remove(clientTimestamp);
                            break;
                        }
                    }
                }
                
                if (parrySuccess) {
                    // The damage is read before it is replaced, so the knockback below is scaled
                    // by the full incoming damage.
                    float damageAmount = event.getNewDamage();
                    float damageAfterParry = calculateDamageAfterParry(damageAmount, player);

                    event.setNewDamage(damageAfterParry);

                    cancelHarmfulEffects(player, source);
                    float calculatedKnockback = calculateParryKnockback(player, damageAmount, source);
                    
                    int freezeDuration = ServerConfig.getFreezeDurationTicks();
                    
                    // The freeze branch needs a positive configured duration and a source that
                    // shouldCauseFreeze accepts. The i-frames below are computed from the
                    // duration, for example 9 ticks gives 6 and 1 tick gives 1.
                    if (freezeDuration > 0 && shouldCauseFreeze(source)) {
                        if (source.getEntity() instanceof LivingEntity livingAttacker) {
                            // Only 30% of the knockback is applied before the freeze. The velocity
                            // it leaves is captured and passed to ParryFreezeHandler, which also
                            // receives the full knockback value.
                            applyParryKnockback(player, calculatedKnockback * 0.3f, source);
                            Vec3 playerVelocityAfterKnockback = player.getDeltaMovement();
                            
                            ParryFreezeHandler.freezeOnParry(player, livingAttacker, calculatedKnockback, source, freezeDuration);
                            ParryFreezeHandler.setEntityVelocityAfterFreeze(player, playerVelocityAfterKnockback);
                        }
                        // i-frames last two thirds of the freeze duration
                        player.invulnerableTime = Math.max(1, (int)(freezeDuration * 2 / 3.0f));
                    } else {
                        applyParryKnockback(player, calculatedKnockback, source);
                    }

                    // The success handler runs after damage, effects and knockback have all been
                    // settled.
                    PlayerParryHandler.executeSuccessfulParry(player, data, source);
                } else if (data.hasActiveParry) {
                    // Only a server-armed parry can be reported as a miss; an unmatched client
                    // timestamp alone triggers nothing.
                    PlayerParryHandler.triggerFailure(player, data, "combat.parry.miss");
                    data.hasActiveParry = false;
                }
            }
        }
    }

    /**
     * Returns false when the damage type is listed as unparriable, has no registry key, or the
     * attacker's weapon carries a listed enchantment. Built-in lists are used when reading the
     * config throws IllegalStateException.
     */
    private static boolean canParryDamage(DamageSource source, ItemStack attackerWeapon) {
        List<? extends String> unparriableTypes;
        try {
            unparriableTypes = ServerConfig.getUnparriableDamageTypes();
        } catch (IllegalStateException e) {
            unparriableTypes = Arrays.asList("minecraft:out_of_world", "minecraft:generic_kill");
        }

        // A damage type without a registry key is treated as unparriable.
        Optional<ResourceKey<DamageType>> damageKey = source.typeHolder().unwrapKey();
        if (damageKey.isEmpty()) {
            return false;
        }

        String damageTypeId = damageKey.get().location().toString();
        // Types are matched by their full id string, such as "minecraft:out_of_world".
        if (unparriableTypes.contains(damageTypeId)) {
            return false;
        }

        if (attackerWeapon != null && !attackerWeapon.isEmpty()) {
            List<? extends String> unparriableEnchants;
            try {
                unparriableEnchants = ServerConfig.getUnparriableEnchantments();
            } catch (IllegalStateException e) {
                unparriableEnchants = Arrays.asList("minecraft:piercing");
            }

            ItemEnchantments enchantments = attackerWeapon.getEnchantments();
            if (enchantments != null) {
                for (Object2IntMap.Entry<Holder<Enchantment>> entry : enchantments.entrySet()) {
                    Optional<ResourceKey<Enchantment>> enchantKey = entry.getKey().unwrapKey();
                    if (enchantKey.isPresent()) {
                        String enchantId = enchantKey.get().location().toString();
                        // Enchantment level is ignored; any level of a listed enchantment makes
                        // the hit unparriable.
                        if (unparriableEnchants.contains(enchantId)) {
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * A flat amount plus a multiple of the weapon's damage is blocked completely. Anything above
     * that is cut by a percentage that grows with weapon damage and is capped by the config. For
     * example, a +5 modifier gives a weaponDamage of 6. With a flat block of 1 and a multiplier of
     * 0.5, 4 is blocked. A hit of 10 leaves 6, and at a 50% reduction the player takes 3.
     */
    private static float calculateDamageAfterParry(float incomingDamage, ServerPlayer player) {
        ItemStack weapon = player.getMainHandItem();
        // The 1.0 stands in for the player's base attack damage, so an empty hand still yields 1.
        float weaponDamage = 1.0f + getWeaponAttribute(weapon, EquipmentSlot.MAINHAND, Attributes.ATTACK_DAMAGE);

        double flatBlock = ServerConfig.getFlatDamageBlock();
        double weaponBlock = weaponDamage * ServerConfig.getWeaponDamageBlockMultiplier();
        double totalBlock = flatBlock + weaponBlock;

        if (incomingDamage <= totalBlock) {
            return 0.0f;
        }

        float damageAboveBlock = incomingDamage - (float) totalBlock;
        float reductionPercent = (float) (0.24f + 
                                          (weaponDamage * ServerConfig.getDamageReductionMultiplier()));
        // The cap keeps the reduction from reaching or passing 100% only as far as the configured
        // maximum allows.
        reductionPercent = Math.min(reductionPercent, (float) ServerConfig.getMaxDamageReduction());

        return damageAboveBlock * (1.0f - reductionPercent);
    }

    private static boolean hasShield(ServerPlayer player) {
        return player.getMainHandItem().getItem() instanceof ShieldItem ||
               player.getOffhandItem().getItem() instanceof ShieldItem;
    }

    /**
     * Sums the amount of every modifier on the item's own attribute list for the given slot and
     * attribute, whatever each modifier's operation. An empty stack gives 0.
     */
    public static float getWeaponAttribute(ItemStack stack, EquipmentSlot slot, Holder<Attribute> attribute) {
        if (stack.isEmpty()) return 0.0f;

        // A one-element array lets the lambda add to a total that it could not reassign.
        final float[] total = { 0.0f };
        stack.getAttributeModifiers().forEach(slot, (attrHolder, modifier) -> {
            if (attrHolder.equals(attribute)) {
                total[0] += (float) modifier.amount();
            }
        });
        return total[0];
    }

    /**
     * Holding a shield in either hand gives 0, which disables parrying. An empty main hand gets
     * the minimum window with no enchantment bonus.
     */
    private static int calculateParryWindow(ServerPlayer player) {
        if (hasShield(player)) return 0;
        
        ItemStack mainHand = player.getMainHandItem();
        if (mainHand.isEmpty()) return ServerConfig.getMinParryWindowTicks();

        float speedMod = getWeaponAttribute(mainHand, EquipmentSlot.MAINHAND, Attributes.ATTACK_SPEED);
        // 4.0 is the player's base attack speed. A sword's -2.4 modifier gives 1.6, so slower
        // weapons get a larger speed term and a longer window.
        float speed = 4.0f + speedMod;

        float baseWindow = (float) ServerConfig.getBaseParryWindow() + 
                          (float) (ServerConfig.getSpeedToWindowMultiplier() / speed);

        // The window is in seconds before this line and converted at 20 ticks per second. It is
        // then clamped between the configured minimum and maximum.
        int baseTicks = Math.round(baseWindow * 20);
        baseTicks = Math.max(ServerConfig.getMinParryWindowTicks(), 
                            Math.min(ServerConfig.getMaxParryWindowTicks(), baseTicks));

        int windowLevel = ModEnchantmentHelper.getParryWindowLevel(mainHand);
        // The bonus is truncated toward zero, so a level 1 bonus of 1.8 adds 1 tick.
        int bonusTicks = (int)(windowLevel * ServerConfig.getWindowEnchantmentBonus());

        // The enchantment bonus can never push the window past the configured maximum.
        return Math.min(ServerConfig.getMaxParryWindowTicks(), baseTicks + bonusTicks);
    }

    /**
     * Removes a fixed set of effects on every parry. Fire is extinguished only for the on-fire and
     * in-fire damage types.
     */
    private static void cancelHarmfulEffects(ServerPlayer player, DamageSource source) {
        player.removeEffect(MobEffects.HUNGER);
        player.removeEffect(MobEffects.POISON);
        player.removeEffect(MobEffects.WITHER);
        player.removeEffect(MobEffects.BLINDNESS);
        player.removeEffect(MobEffects.CONFUSION);
        player.removeEffect(MobEffects.LEVITATION);
        player.removeEffect(MobEffects.UNLUCK);
        if (source.is(DamageTypes.ON_FIRE) || source.is(DamageTypes.IN_FIRE)) {
            player.clearFire();
        }
    }

    /**
     * Base knockback is one sixth of the damage, scaled by the attacker kind. For example, 12
     * damage from a player gives 2 × 1.5 = 3.
     */
    private static float calculateParryKnockback(ServerPlayer player, float damage, DamageSource source) {
        float baseKnockback = damage / 6.0f;
        float multiplier = 1.0f;

        if (source.getEntity() instanceof Monster) {
            multiplier = 1.25f;
        } else if (source.getEntity() instanceof Player) {
            multiplier = 1.5f;
        } else if (source == player.level().damageSources().fall()) {
            multiplier = 1.01f;
        } else if (source == player.level().damageSources().onFire() || 
                   source == player.level().damageSources().starve() || 
                   source == player.level().damageSources().drown()) {
            // Burning, starvation and drowning give no knockback at all.
            return 0.0f;
        }

        return baseKnockback * multiplier;
    }

    private static void applyParryKnockback(ServerPlayer player, float knockback, DamageSource source) {
        if (knockback <= 0.0f) return;
        // Projectile hits give no knockback, even when the freeze path passed a value in.
        if (source.getDirectEntity() instanceof Projectile) return;

        // On a parried fall, horizontal speed grows by 10% and vertical speed is replaced. A
        // knockback of 2 sets upward speed to 1.5.
        if (source == player.level().damageSources().fall()) {
            double motionX = player.getDeltaMovement().x * 1.1;
            double motionY = knockback * 0.25 + 1.0;
            double motionZ = player.getDeltaMovement().z * 1.1;
            player.setDeltaMovement(motionX, motionY, motionZ);
        } else if (source.getEntity() != null) {
            double dx = source.getEntity().getX() - player.getX();
            double dz = source.getEntity().getZ() - player.getZ();
            
            // This is true whenever the player has parry data and freezing is configured, whether
            // or not this hit froze. In the freeze path, 0.3 × 2.75 gives 0.825 of the computed
            // knockback.
            boolean hasFreeze = PlayerParryHandler.playerData.containsKey(player.getUUID()) && 
                               ServerConfig.getFreezeDurationTicks() > 0;
            float knockbackMultiplier = hasFreeze ? 2.75f : 1.0f;
            float verticalBoost = hasFreeze ? 0.1f : 0.2f;
            
            player.knockback(knockback * knockbackMultiplier, dx, dz);
            
            // The extra push, away from the attacker like the knockback, scales with the raw
            // distance to the attacker, so farther attackers push harder.
            double extraForce = knockback * 0.3 * knockbackMultiplier;
            player.setDeltaMovement(player.getDeltaMovement().add(
                -dx * extraForce, 
                verticalBoost, 
                -dz * extraForce
            ));
        }
    }

    /**
     * Freezing requires a living attacker. It is refused for fall, drowning and starvation
     * sources, and for keyed types whose id contains certain words.
     */
    private static boolean shouldCauseFreeze(DamageSource source) {
        if (!(source.getEntity() instanceof LivingEntity)) {
            return false;
        }
        
        if (source == source.getEntity().level().damageSources().fall() ||
            source == source.getEntity().level().damageSources().drown() ||
            source == source.getEntity().level().damageSources().starve()) {
            return false;
        }
        
        Optional<ResourceKey<DamageType>> damageKey = source.typeHolder().unwrapKey();
        if (damageKey.isPresent()) {
            String damageType = damageKey.get().location().toString();
            // Matching is by substring of the full id. For example, "minecraft:indirect_magic" is
            // caught by both "magic" and "indirect".
            if (damageType.contains("magic") || 
                damageType.contains("thorns") || 
                damageType.contains("indirect") ||
                damageType.contains("dragon")) {
                return false;
            }
        }
        
        return true;
    }
}
