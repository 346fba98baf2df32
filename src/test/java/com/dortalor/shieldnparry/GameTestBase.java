package com.dortalor.shieldnparry;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import standin.Game;

/** Starts the stand-in game once per test class (each class runs in its own JVM). */
abstract class GameTestBase {
    static Game game;

    static Game start(Dist dist, String... otherMods) {
        try {
            // Each class gets a fresh temporary directory, so no config files carry over between
            // classes.
            return game = Game.start(dist, Files.createTempDirectory("game"), otherMods);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static ItemStack sword() { return new ItemStack(Items.IRON_SWORD); }

    static ItemStack shield() { return new ItemStack(Items.SHIELD); }

    /** A fresh local player at the origin looking along +Z, holding these items. */
    static ServerPlayer localPlayer(ItemStack mainHand, ItemStack offHand) {
        return equip(game.joinLocal(), mainHand, offHand);
    }

    static ServerPlayer equip(ServerPlayer player, ItemStack mainHand, ItemStack offHand) {
        player.setItemSlot(EquipmentSlot.MAINHAND, mainHand);
        player.setItemSlot(EquipmentSlot.OFFHAND, offHand);
        return player;
    }

    /**
     * The zombie is placed on the z axis, straight ahead of a player facing +Z.
     */
    static Zombie zombieAt(double z) { return game.spawn(new Zombie(game.overworld()), 0, 0, z); }

    /** The payloads of this type the server sent the player. */
    static <T> List<T> sent(ServerPlayer player, Class<T> type) {
        // This covers every payload since the player joined, in the order sent.
        return player.connection.sentPayloads.stream().filter(type::isInstance).map(type::cast).toList();
    }
}
