// Stand-in for Minecraft 1.21.1's Attributes: shared holders under their 1.21.1 ids.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Attributes {
    public static final Holder<Attribute> ATTACK_DAMAGE = of("generic.attack_damage", 2.0);
    public static final Holder<Attribute> ATTACK_SPEED = of("generic.attack_speed", 4.0);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = of("generic.knockback_resistance", 0.0);

    private static Holder<Attribute> of(String path, double defaultValue) {
        // No bounds are kept, so nothing is clamped as vanilla's ranged attributes are.
        return new Holder.Reference<>(ResourceKey.create(Registries.ATTRIBUTE, ResourceLocation.parse(path)),
                new Attribute("attribute.name." + path, defaultValue));
    }

    private Attributes() {}
}
