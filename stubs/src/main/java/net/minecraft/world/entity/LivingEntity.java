// Stand-in for Minecraft 1.21.1's LivingEntity: health, hands, item use, effects, attributes,
// knockback, and damage through NeoForge's two damage events.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<Holder<Attribute>, Double> baseValues = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> hands = new HashMap<>();
    private float health = 20.0F;
    @Nullable private InteractionHand usedHand;
    private HumanoidArm mainArm = HumanoidArm.RIGHT;
    @Nullable public InteractionHand swingingArm;

    protected LivingEntity(Level level, UUID uuid, float width, float height, float eyeHeight) {
        super(level, uuid, width, height, eyeHeight);
    }

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = health; }
    @Override public boolean isAlive() { return super.isAlive() && health > 0.0F; }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return hands.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { hands.put(slot, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem();
    }

    public void startUsingItem(InteractionHand hand) { usedHand = hand; }
    public void stopUsingItem() { usedHand = null; }
    /**
     * Stays true until stopUsingItem while the hand holds anything, reading the hand live; vanilla
     * keeps the stack taken at the start and counts its use time down.
     */
    public boolean isUsingItem() { return usedHand != null && !getItemInHand(usedHand).isEmpty(); }
    public ItemStack getUseItem() { return isUsingItem() ? getItemInHand(usedHand) : ItemStack.EMPTY; }

    public void swing(InteractionHand hand) { swingingArm = hand; }
    public HumanoidArm getMainArm() { return mainArm; }
    public void setMainArm(HumanoidArm arm) { mainArm = arm; }

    /** Nothing blocks sight: the stand-in world has no blocks. */
    public boolean hasLineOfSight(Entity entity) { return entity.level() == level(); }

    public boolean addEffect(MobEffectInstance effect) {
        // Always replaces the same effect and returns true; vanilla may refuse it or merge with
        // the current one.
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) { return effects.remove(effect) != null; }
    @Nullable public MobEffectInstance getEffect(Holder<MobEffect> effect) { return effects.get(effect); }

    public void setAttributeBaseValue(Holder<Attribute> attribute, double value) { baseValues.put(attribute, value); }

    /** Base value plus the add-value modifiers of the main-hand item. */
    public double getAttributeValue(Holder<Attribute> attribute) {
        double[] value = { baseValues.getOrDefault(attribute, attribute.value().defaultValue()) };
        getMainHandItem().getAttributeModifiers().forEach(EquipmentSlot.MAINHAND, (holder, modifier) -> {
            if (holder == attribute) value[0] += modifier.amount();
        });
        return value[0];
    }

    /** Pushes the entity away from (x, z), as vanilla does. */
    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) return;
        hasImpulse = true;
        Vec3 motion = getDeltaMovement();
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        // No LivingKnockBackEvent is posted, and a zero (x, z) is not swapped for a small random
        // direction as in vanilla.
        setDeltaMovement(motion.x / 2.0 - push.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y,
                motion.z / 2.0 - push.z);
    }

    /**
     * NeoForge's damage flow: LivingIncomingDamageEvent (cancelled means no damage), then
     * LivingDamageEvent.Pre, whose new damage is taken from health.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Nothing else of vanilla's hurt runs: no invulnerability window, blocking, armor,
        // absorption, death, knockback or LivingDamageEvent.Post.
        if (level().isClientSide() || !isAlive()) return false;
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled()) return false;
        LivingDamageEvent.Pre pre = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, incoming.getAmount()));
        health -= pre.getNewDamage();
        return true;
    }

    /** Effects count down; motion slows by ground or air friction, and gravity acts in the air. */
    @Override
    public void tick() {
        super.tick();
        effects.values().removeIf(effect -> !effect.tick());
        Vec3 motion = getDeltaMovement();
        double friction = onGround() ? 0.546 : 0.91;
        // Only the motion changes; unlike vanilla's travel step, the position never moves.
        setDeltaMovement(motion.x * friction, onGround() ? 0.0 : (motion.y - 0.08) * 0.98, motion.z * friction);
    }
}
