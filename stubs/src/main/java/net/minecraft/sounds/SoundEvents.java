// Stand-in for Minecraft 1.21.1's SoundEvents: the vanilla sounds the mod plays by constant.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent PLAYER_ATTACK_KNOCKBACK = of("entity.player.attack.knockback");
    public static final SoundEvent PLAYER_ATTACK_WEAK = of("entity.player.attack.weak");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = of("entity.player.attack.sweep");

    private static SoundEvent of(String path) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.parse(path));
    }

    private SoundEvents() {}
}
