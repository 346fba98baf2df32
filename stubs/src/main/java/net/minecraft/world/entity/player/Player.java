// Stand-in for Minecraft 1.21.1's Player: a living entity with item cooldowns.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final ItemCooldowns cooldowns = new ItemCooldowns();

    protected Player(Level level, UUID uuid) {
        super(level, uuid, 0.6F, 1.8F, 1.62F);
        setAttributeBaseValue(Attributes.ATTACK_DAMAGE, 1.0);
    }

    public ItemCooldowns getCooldowns() { return cooldowns; }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
    }
}
