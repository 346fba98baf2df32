// Stand-in for Minecraft 1.21.1's Entity: position, motion, look, box and flags; no block world.
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    public boolean hurtMarked;
    public boolean hasImpulse;
    public int invulnerableTime;
    public int tickCount;
    private final UUID uuid;
    private final Level level;
    private final float width;
    private final float height;
    private final float eyeHeight;
    private final RandomSource random = RandomSource.create();
    private double x, y, z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    /**
     * Starts on the ground, whereas vanilla's entities start with this flag false.
     */
    private boolean onGround = true;
    private boolean removed;
    private boolean shiftKeyDown;

    protected Entity(Level level, UUID uuid, float width, float height, float eyeHeight) {
        this.level = level;
        this.uuid = uuid;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    public UUID getUUID() { return uuid; }
    public Level level() { return level; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public float getBbHeight() { return height; }
    public float getEyeHeight() { return eyeHeight; }

    public AABB getBoundingBox() {
        return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public void setDeltaMovement(double mx, double my, double mz) { deltaMovement = new Vec3(mx, my, mz); }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }

    /** The unit view vector for the entity's pitch (xRot) and yaw (yRot); yaw 0 looks along +Z. */
    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isAlive() { return !removed; }
    public void discard() { removed = true; }
    public boolean isRemoved() { return removed; }
    /**
     * Reads the shift-key flag, whereas vanilla's isCrouching checks for the crouching pose.
     */
    public boolean isCrouching() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    /** Nothing burns in the stand-in world. */
    public void clearFire() {}
    public RandomSource getRandom() { return random; }

    @Nullable
    public MinecraftServer getServer() { return level instanceof ServerLevel serverLevel ? serverLevel.getServer() : null; }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        // Plays at the centre of the block position under the players' sound source; vanilla uses
        // the exact position and the entity's own sound source.
        level.playSound(null, blockPosition(), sound, SoundSource.PLAYERS, volume, pitch);
    }

    public boolean hurt(DamageSource source, float amount) { return false; }

    /** One game tick. */
    public void tick() {
        tickCount++;
        if (invulnerableTime > 0) invulnerableTime--;
    }
}
