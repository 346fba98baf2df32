/*
 * Uses reflection to change a player's CombatRoll roll state after a parry. On success it refills
 * available rolls to the maximum and zeroes cooldown progress. On failure it empties available
 * rolls. The static block resolves the classes, the getter and the private fields once per class
 * load. If any lookup throws, rollingEntityClass is nulled and both callbacks do nothing. Each
 * instance wraps one player, who must be a RollingEntity for anything to change.
 */
package com.dortalor.shieldnparry.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.world.entity.player.Player;

public class CombatRollCompat implements ICombatRollCompat {
    
    private static Class<?> rollingEntityClass;
    private static Class<?> rollManagerClass;
    private static Method getRollManagerMethod;
    private static Field maxRollsField;
    private static Field availableRollsField;
    private static Field cooldownProgressField;
    
    static {
        // Only rollingEntityClass is reset on failure, but both callbacks test that field first,
        // so no partly resolved member is ever reached.
        try {
            // Use reflection to avoid compilation errors when CombatRoll is not present
            rollingEntityClass = Class.forName("net.combat_roll.internals.RollingEntity");
            rollManagerClass = Class.forName("net.combat_roll.internals.RollManager");
            getRollManagerMethod = rollingEntityClass.getMethod("getRollManager");
            maxRollsField = rollManagerClass.getDeclaredField("maxRolls");
            availableRollsField = rollManagerClass.getDeclaredField("availableRolls");
            cooldownProgressField = rollManagerClass.getDeclaredField("currentCooldownProgress");
            
            // Set accessible to access private fields
            maxRollsField.setAccessible(true);
            availableRollsField.setAccessible(true);
            cooldownProgressField.setAccessible(true);
        } catch (Exception e) {
            // CombatRoll classes not found, set to null to avoid further attempts
            rollingEntityClass = null;
        }
    }
    
    private Player player;
    
    public CombatRollCompat(Player player) {
        this.player = player;
    }
    
    @Override
    public void onParrySuccess() {
        if (rollingEntityClass != null && rollingEntityClass.isInstance(player)) {
            try {
                // Any reflection error, including one thrown inside getRollManager, is swallowed
                // here. Roll state may then be unchanged or only partly updated.
                Object rollManager = getRollManagerMethod.invoke(player);
                int maxRolls = maxRollsField.getInt(rollManager);
                // Available rolls are set from the manager's own maxRolls, so the refill follows
                // that player's current maximum.
                availableRollsField.setInt(rollManager, maxRolls);
                cooldownProgressField.setFloat(rollManager, 0.0f);
            } catch (Exception e) {
                // Silently fail if reflection fails
            }
        }
    }
    
    @Override
    public void onParryFailure() {
        if (rollingEntityClass != null && rollingEntityClass.isInstance(player)) {
            try {
                Object rollManager = getRollManagerMethod.invoke(player);
                // Only the roll count is zeroed; cooldown progress is left as it was.
                availableRollsField.setInt(rollManager, 0);
            } catch (Exception e) {
                // Silently fail if reflection fails
            }
        }
    }
}
