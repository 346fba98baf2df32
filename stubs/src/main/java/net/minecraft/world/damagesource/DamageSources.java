// Stand-in for Minecraft 1.21.1's DamageSources: per-level factory; the plain kinds are cached.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;

public class DamageSources {
    private static final Map<ResourceKey<DamageType>, Holder<DamageType>> TYPES = new HashMap<>();
    private final Map<ResourceKey<DamageType>, DamageSource> cached = new HashMap<>();

    /** One shared holder per damage type key, as the registry keeps them. */
    public static Holder<DamageType> type(ResourceKey<DamageType> key) {
        // Any key gets a holder made on first use, with the key's path as message id; vanilla
        // looks keys up in the registry, where on_fire's id is onFire.
        return TYPES.computeIfAbsent(key, k -> new Holder.Reference<>(k, new DamageType(k.location().getPath())));
    }

    public DamageSource source(ResourceKey<DamageType> key) {
        return cached.computeIfAbsent(key, k -> new DamageSource(type(k), null, null));
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) {
        return new DamageSource(type(key), direct, causing);
    }

    public DamageSource fall() { return source(DamageTypes.FALL); }
    public DamageSource onFire() { return source(DamageTypes.ON_FIRE); }
    public DamageSource starve() { return source(DamageTypes.STARVE); }
    public DamageSource drown() { return source(DamageTypes.DROWN); }
    public DamageSource magic() { return source(DamageTypes.MAGIC); }
    public DamageSource mobAttack(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob, mob); }
    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player, player); }
    public DamageSource arrow(AbstractArrow arrow, Entity owner) { return source(DamageTypes.ARROW, arrow, owner); }
}
