// Stand-in for Minecraft 1.21.1's AttributeModifier (add-value operation only).
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;

public record AttributeModifier(ResourceLocation id, double amount) {
}
