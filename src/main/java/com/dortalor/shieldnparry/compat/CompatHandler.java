/*
 * Gates parry outcomes to the CombatRoll bridge. A call is forwarded only when the combat_roll mod
 * is loaded and the player is non-null; otherwise it does nothing.
 */
package com.dortalor.shieldnparry.compat;

import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

public class CompatHandler {
    
    /**
     * Checked against ModList on every call.
     */
    public static final String COMBATROLL_MODID = "combat_roll";
    
    public static void onParrySuccess(Player player) {
        if (ModList.get().isLoaded(COMBATROLL_MODID) && player != null) {
            CombatRollCompatBridge.onParrySuccess(player);
        }
    }
    
    public static void onParryFailure(Player player) {
        if (ModList.get().isLoaded(COMBATROLL_MODID) && player != null) {
            CombatRollCompatBridge.onParryFailure(player);
        }
    }
}
