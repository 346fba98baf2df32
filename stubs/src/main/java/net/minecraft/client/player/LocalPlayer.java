// Stand-in for Minecraft 1.21.1's LocalPlayer: the client's own player. It mirrors its
// ServerPlayer's hands, item use, cooldowns and place, as the game keeps them in sync, and is a
// CombatRoll RollingEntity, as CombatRoll's player mixin makes it in the real game.
package net.minecraft.client.player;

import net.combat_roll.internals.RollManager;
import net.combat_roll.internals.RollingEntity;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;

public class LocalPlayer extends net.minecraft.world.entity.player.Player implements RollingEntity {
    private final ServerPlayer serverPlayer;
    private final RollManager rollManager = new RollManager();

    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getUUID());
        this.serverPlayer = serverPlayer;
        sync();
    }

    /** Copies the server player's place, look and sneaking. */
    public void sync() {
        setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        setYRot(serverPlayer.getYRot());
        setXRot(serverPlayer.getXRot());
        setShiftKeyDown(serverPlayer.isCrouching());
    }

    @Override public RollManager getRollManager() { return rollManager; }
    /**
     * These read the server player's state directly, where the real LocalPlayer keeps its own
     * synced copies.
     */
    @Override public ItemStack getItemBySlot(EquipmentSlot slot) { return serverPlayer.getItemBySlot(slot); }
    @Override public boolean isUsingItem() { return serverPlayer.isUsingItem(); }
    @Override public ItemStack getUseItem() { return serverPlayer.getUseItem(); }
    @Override public ItemCooldowns getCooldowns() { return serverPlayer.getCooldowns(); }
    @Override public HumanoidArm getMainArm() { return serverPlayer.getMainArm(); }
}
