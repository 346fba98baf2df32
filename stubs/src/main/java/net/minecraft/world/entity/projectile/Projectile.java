// Stand-in for Minecraft 1.21.1's Projectile: an owned entity that flies by its motion each tick.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    @Nullable private Entity owner;

    protected Projectile(Level level, float width, float height) {
        super(level, UUID.randomUUID(), width, height, height * 0.85F);
        setOnGround(false);
    }

    @Nullable public Entity getOwner() { return owner; }
    public void setOwner(@Nullable Entity owner) { this.owner = owner; }

    @Override
    public void tick() {
        super.tick();
        Vec3 motion = getDeltaMovement();
        // No gravity, drag or hit checks apply, unlike vanilla's arrow tick.
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
    }
}
