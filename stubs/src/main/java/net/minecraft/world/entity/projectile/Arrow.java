// Stand-in for Minecraft 1.21.1's Arrow: the arrow the host shoots.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.level.Level;

public class Arrow extends AbstractArrow {
    public Arrow(Level level) {
        super(level);
    }
}
