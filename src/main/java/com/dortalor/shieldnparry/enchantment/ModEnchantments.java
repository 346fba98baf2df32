/*
 * Registry keys in the shieldnparry namespace for the mod's three enchantments. They hold only
 * identifiers and are resolved against the enchantment registry wherever they are used.
 */
package com.dortalor.shieldnparry.enchantment;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;

public class ModEnchantments {
    
    /**
     * Each key pairs the enchantment registry with a path. A lookup by the same namespace and path
     * resolves to the same entry.
     */
    public static final ResourceKey<Enchantment> PARRY_RECOVERY = ResourceKey.create(
        Registries.ENCHANTMENT, 
        ResourceLocation.fromNamespaceAndPath("shieldnparry", "parry_recovery")
    );
    
    public static final ResourceKey<Enchantment> PARRY_WINDOW = ResourceKey.create(
        Registries.ENCHANTMENT, 
        ResourceLocation.fromNamespaceAndPath("shieldnparry", "parry_window")
    );
    
    public static final ResourceKey<Enchantment> GUARDING_LUNGE = ResourceKey.create(
        Registries.ENCHANTMENT, 
        ResourceLocation.fromNamespaceAndPath("shieldnparry", "guarding_lunge")
    );

}
