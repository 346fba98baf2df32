/*
 * Starts the client without combat_roll loaded. A parry success followed by a failure, sent during
 * recovery, must leave the roll manager's values where they were: two maximum rolls, one available
 * and progress 0.5. ClientTest shows the same outcomes refilling and emptying rolls when the mod
 * is present.
 */
package com.dortalor.shieldnparry;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.*;

import com.dortalor.shieldnparry.network.*;

import net.combat_roll.internals.RollManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import standin.Network;

class CombatRollAbsentTest extends GameTestBase {
    @BeforeAll
    static void startGame() { start(Dist.CLIENT); }

    @Test
    void parryOutcomesLeaveRollsUnchanged() {
        ServerPlayer p = localPlayer(sword(), ItemStack.EMPTY);
        RollManager m = game.minecraft.player.getRollManager();
        Network.sendFromClient(p, new ParryAttemptPacket(0));
        game.tick();
        // The hit meets the parry started by the first attempt, giving the one success counted
        // below.
        p.hurt(game.overworld().damageSources().mobAttack(zombieAt(2)), 10);
        game.tick(2);
        Network.sendFromClient(p, new ParryAttemptPacket(0)); // during recovery: fails
        assertEquals(1, sent(p, ParrySuccessPacket.class).size());
        assertEquals(1, sent(p, ParryFailurePacket.class).size());
        assertEquals(2, m.maxRolls);
        assertEquals(1, m.availableRolls);
        assertEquals(0.5f, m.currentCooldownProgress);
    }
}
