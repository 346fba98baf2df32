package com.dortalor.shieldnparry.util;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Utility class for checking enchantment levels on items.
 */
public class ModEnchantmentHelper {

    /**
     * Get enchantment level from an ItemStack.
     *
     * @param stack The ItemStack with enchantments
     * @param enchantmentId The enchantment ID (e.g., "shieldnparry:parry_recovery")
     * @return The enchantment level (0 if not present)
     */
    public static int getEnchantmentLevel(ItemStack stack, String enchantmentId) {
        // Empty stacks report level 0 without looking at components.
        if (stack.isEmpty()) return 0;

        ItemEnchantments enchantmentsComponent = stack.get(DataComponents.ENCHANTMENTS);
        if (enchantmentsComponent == null) return 0;

        // Throws on a malformed id; callers here only pass fixed, well-formed ids.
        ResourceLocation targetLocation = ResourceLocation.parse(enchantmentId);

        for (Object2IntMap.Entry<Holder<Enchantment>> entry : enchantmentsComponent.entrySet()) {
            Holder<Enchantment> holder = entry.getKey();

            // Holders with no registry key cannot be matched by id and are skipped.
            Optional<ResourceKey<Enchantment>> optionalKey = holder.unwrapKey();
            if (optionalKey.isPresent()) {
                ResourceLocation enchLocation = optionalKey.get().location();
                if (enchLocation.equals(targetLocation)) {
                    return entry.getIntValue();
                }
            }
        }

        // Level 0 means the enchantment is absent, so callers can compare levels directly.
        return 0;
    }

    /**
     * Get the Parry Recovery enchantment level of a stack.
     */
    public static int getParryRecoveryLevel(ItemStack weaponStack) {
        return getEnchantmentLevel(weaponStack, "shieldnparry:parry_recovery");
    }

    /**
     * Get the Parry Window enchantment level of a stack.
     */
    public static int getParryWindowLevel(ItemStack weaponStack) {
        return getEnchantmentLevel(weaponStack, "shieldnparry:parry_window");
    }

    /**
     * Get the Guarding Lunge enchantment level of a stack.
     */
    public static int getLungeLevel(ItemStack weaponStack) {
        return getEnchantmentLevel(weaponStack, "shieldnparry:guarding_lunge");
    }

}
