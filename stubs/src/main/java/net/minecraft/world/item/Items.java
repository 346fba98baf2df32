// Stand-in for Minecraft 1.21.1's Items: air, the shield and an iron sword with vanilla's values.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public final class Items {
    public static final Item AIR = new Item(ResourceLocation.parse("air"), 0, ItemAttributeModifiers.EMPTY);
    public static final Item SHIELD = new ShieldItem(ResourceLocation.parse("shield"), 336);
    public static final Item IRON_SWORD = new Item(ResourceLocation.parse("iron_sword"), 250, ItemAttributeModifiers.builder()
            .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(ResourceLocation.parse("base_attack_damage"), 5.0), EquipmentSlot.MAINHAND)
            .add(Attributes.ATTACK_SPEED, new AttributeModifier(ResourceLocation.parse("base_attack_speed"), -2.4), EquipmentSlot.MAINHAND)
            .build());

    private Items() {}
}
