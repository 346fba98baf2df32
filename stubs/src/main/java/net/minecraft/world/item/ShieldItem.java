// Stand-in for Minecraft 1.21.1's ShieldItem.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public class ShieldItem extends Item {
    public ShieldItem(ResourceLocation id, int maxDamage) {
        super(id, maxDamage, ItemAttributeModifiers.EMPTY);
    }
}
