// Stand-in for Minecraft 1.21.1's MobEffect: a status effect kind.
package net.minecraft.world.effect;

public record MobEffect(boolean beneficial) {
}
