// Stand-in for Minecraft 1.21.1's Enchantment: the definition read from a data pack file.
package net.minecraft.world.item.enchantment;

import com.google.gson.JsonObject;

public record Enchantment(JsonObject definition) {
}
