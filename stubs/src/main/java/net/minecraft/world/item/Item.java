// Stand-in for Minecraft 1.21.1's Item: an item kind with durability and default modifiers.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public class Item {
    private final ResourceLocation id;
    private final int maxDamage;
    private final ItemAttributeModifiers defaultModifiers;

    public Item(ResourceLocation id, int maxDamage, ItemAttributeModifiers defaultModifiers) {
        this.id = id;
        this.maxDamage = maxDamage;
        this.defaultModifiers = defaultModifiers;
    }

    public int getMaxDamage() { return maxDamage; }
    public ItemAttributeModifiers getDefaultAttributeModifiers() { return defaultModifiers; }

    @Override public String toString() { return id.toString(); }
}
