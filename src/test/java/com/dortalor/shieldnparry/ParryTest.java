package com.dortalor.shieldnparry;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dortalor.shieldnparry.network.ParryAttemptPacket;
import com.dortalor.shieldnparry.network.ParrySuccessPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import standin.Network;

class ParryTest extends GameTestBase {
    @BeforeAll
    static void startGame() { start(Dist.CLIENT); }

    static void attemptParry(ServerPlayer player) {
        Network.sendFromClient(player, new ParryAttemptPacket(game.overworld().getGameTime()));
    }

    @Test
    void parrySucceeds() {
        ServerPlayer player = localPlayer(sword(), ItemStack.EMPTY);
        Zombie zombie = zombieAt(2);
        attemptParry(player);
        game.tick(2);
        player.hurt(game.overworld().damageSources().mobAttack(zombie), 10);
        assertEquals(20 - 2.68f, player.getHealth(), 1e-4);
        assertEquals(52, sent(player, ParrySuccessPacket.class).get(0).cooldownTicks());
    }
}
