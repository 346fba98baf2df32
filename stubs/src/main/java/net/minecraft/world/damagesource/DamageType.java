// Stand-in for Minecraft 1.21.1's DamageType: the message id of a kind of damage.
package net.minecraft.world.damagesource;

/**
 * Holds only msgId; vanilla's record also carries scaling and exhaustion.
 */
public record DamageType(String msgId) {
}
