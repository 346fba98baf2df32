// Stand-in for Minecraft 1.21.1's Monster: a hostile mob.
package net.minecraft.world.entity.monster;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Monster extends LivingEntity {
    protected Monster(Level level, float width, float height, float eyeHeight) {
        super(level, UUID.randomUUID(), width, height, eyeHeight);
    }
}
