// Stand-in for Minecraft 1.21.1's AbstractArrow: pickup rule and crit flag.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.level.Level;

public abstract class AbstractArrow extends Projectile {
    public Pickup pickup = Pickup.DISALLOWED;
    private boolean critArrow;

    protected AbstractArrow(Level level) {
        super(level, 0.5F, 0.5F);
    }

    public void setCritArrow(boolean crit) { critArrow = crit; }
    public boolean isCritArrow() { return critArrow; }

    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }
}
