package com.dortalor.shieldnparry.compat;

import net.minecraft.world.entity.player.Player;

/**
 * Static entry points that build a fresh compat object for each call and swallow any exception it
 * throws.
 */
public class CombatRollCompatBridge {
    
    public static void onParrySuccess(Player player) {
        try {
            ICombatRollCompat compat = new CombatRollCompat(player);
            compat.onParrySuccess();
        } catch (Exception e) {
            // If CombatRoll classes are not available, silently fail
        }
    }
    
    public static void onParryFailure(Player player) {
        try {
            ICombatRollCompat compat = new CombatRollCompat(player);
            compat.onParryFailure();
        } catch (Exception e) {
            // If CombatRoll classes are not available, silently fail
        }
    }
}
