// Stand-in for Minecraft 1.21.1's ParticleTypes: the particles the mod spawns.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType CLOUD = new SimpleParticleType("minecraft:cloud");
    public static final SimpleParticleType DUST_PLUME = new SimpleParticleType("minecraft:dust_plume");
    public static final SimpleParticleType WHITE_SMOKE = new SimpleParticleType("minecraft:white_smoke");
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = new SimpleParticleType("minecraft:campfire_cosy_smoke");
    public static final SimpleParticleType CRIT = new SimpleParticleType("minecraft:crit");
    public static final SimpleParticleType SMOKE = new SimpleParticleType("minecraft:smoke");
    public static final SimpleParticleType SPIT = new SimpleParticleType("minecraft:spit");

    private ParticleTypes() {}
}
