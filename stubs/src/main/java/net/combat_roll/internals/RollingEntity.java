// Stand-in for CombatRoll's RollingEntity (another mod): an entity that has a roll manager.
package net.combat_roll.internals;

public interface RollingEntity {
    RollManager getRollManager();
}
