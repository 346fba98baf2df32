// Stand-in for Minecraft 1.21.1's MobEffects: one shared holder per vanilla effect used here.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = of("slowness");
    public static final Holder<MobEffect> HUNGER = of("hunger");
    public static final Holder<MobEffect> POISON = of("poison");
    public static final Holder<MobEffect> WITHER = of("wither");
    public static final Holder<MobEffect> BLINDNESS = of("blindness");
    public static final Holder<MobEffect> CONFUSION = of("nausea");
    public static final Holder<MobEffect> LEVITATION = of("levitation");
    public static final Holder<MobEffect> UNLUCK = of("unluck");
    public static final Holder<MobEffect> WEAKNESS = of("weakness");

    private static Holder<MobEffect> of(String path) {
        return new Holder.Reference<>(ResourceKey.create(Registries.MOB_EFFECT, ResourceLocation.parse(path)), new MobEffect(false));
    }

    private MobEffects() {}
}
