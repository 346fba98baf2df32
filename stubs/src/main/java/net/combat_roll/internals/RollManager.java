// Stand-in for CombatRoll's RollManager (another mod): the player's roll charges.
package net.combat_roll.internals;

public class RollManager {
    public int maxRolls = 2;
    public int availableRolls = 1;
    public float currentCooldownProgress = 0.5F;
}
