/*
 * Parry-outcome callbacks that a CombatRoll integration implements.
 */
package com.dortalor.shieldnparry.compat;

public interface ICombatRollCompat {
    void onParrySuccess();
    void onParryFailure();
}
