/*
 * Checks that the mod loads on a client: the two mod classes, the class of every event subscriber
 * and the bus of four handlers, the nine network payloads and the parry key mapping. It then
 * checks that logging out removes a player's parry and bash entries. Last, it checks that the
 * mod-list config screen lists 29 options with English names.
 */
package com.dortalor.shieldnparry;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dortalor.shieldnparry.handler.PlayerBashHandler;
import com.dortalor.shieldnparry.handler.PlayerParryHandler;

import net.minecraft.client.KeyMapping;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import standin.Network;

class LoaderTest extends GameTestBase {
    @BeforeAll
    static void startGame() { start(Dist.CLIENT); }

    @Test
    void modLoadsOnClient() {
        // Compared as a list, so order counts: ShieldnParry must come before ShieldnParryClient.
        assertEquals(List.of(ShieldnParry.class, ShieldnParryClient.class),
                game.mods.stream().map(Object::getClass).toList());
        // Subscriber keys read "Class.method". Matching the class name plus a dot stops a name
        // from matching a longer class name that starts with it. The assertion message names any
        // class that is not found.
        for (String subscriber : List.of("ModEvents", "PlayerParryHandler", "PlayerBashHandler", "ProjectileReflectHandler",
                "ParryFreezeHandler", "NetworkHandler", "ShieldnParryClient", "ClientModEvents", "ParryGuiRenderer")) {
            assertTrue(game.subscribers.keySet().stream().anyMatch(m -> m.startsWith(subscriber + ".")), subscriber);
        }
        // The value is the bus a handler is on: key and payload registration use the mod bus, and
        // the tick and camera handlers use the game bus.
        assertEquals("MOD", game.subscribers.get("ClientModEvents.onRegisterKeybinds"));
        assertEquals("GAME", game.subscribers.get("ClientModEvents.clientTick"));
        assertEquals("GAME", game.subscribers.get("ClientModEvents.onCameraSetup"));
        assertEquals("MOD", game.subscribers.get("NetworkHandler.registerPayloads"));

        // Nine payloads, all at version 1.0; four go from client to server, so the other five are
        // not marked toServer.
        assertEquals(9, Network.registrations().size());
        assertTrue(Network.registrations().stream().allMatch(r -> r.version().equals("1.0")));
        assertEquals(4, Network.registrations().stream().filter(Network.Registration::toServer).count());

        // The first mapping is the parry key; 82 is the R key code, InputConstants.KEY_R.
        KeyMapping key = game.keyMappings.get(0);
        assertEquals(List.of("key.shieldnparry.perform_parry", 82, "category.shieldnparry.combat"),
                List.of(key.getName(), key.getDefaultKeyCode(), key.getCategory()));
    }

    @Test
    void playerCleanupHandlerIsRegisteredOnTheGameBus() {
        ServerPlayer player = game.joinLocal();
        // Both maps are static and keyed by UUID. Filling them by hand and then logging out shows
        // that the logout handler removes both entries.
        PlayerParryHandler.playerData.put(player.getUUID(), new PlayerParryHandler.ParryData());
        PlayerBashHandler.chargingPlayers.put(player.getUUID(), new PlayerBashHandler.ChargeData());
        game.logout(player);
        assertFalse(PlayerParryHandler.playerData.containsKey(player.getUUID()));
        assertFalse(PlayerBashHandler.chargingPlayers.containsKey(player.getUUID()));
    }

    @Test
    void modListConfigButtonOpensTheConfigScreenWithEnglishNames() {
        // The factory comes from the container's custom extension, and orElseThrow fails the test
        // if none is registered. A null parent screen is enough to build it.
        var screen = (ConfigurationScreen) game.container.getCustomExtension(IConfigScreenFactory.class).orElseThrow()
                .createScreen(game.container, null);
        List<ConfigurationScreen.Entry> entries = screen.entries();
        // A name containing a dot would be an untranslated key, so every entry must show a plain
        // label. Paths read section then option, for example cooldowns.failureCooldown with its
        // default of 80.
        assertEquals(29, entries.size());
        assertTrue(entries.stream().noneMatch(e -> e.name().contains(".")), entries.toString());
        assertTrue(entries.stream().anyMatch(e -> e.path().equals("cooldowns.failureCooldown")
                && e.name().equals("Failure Cooldown") && e.value().equals(80)));
        assertTrue(entries.stream().anyMatch(e -> e.path().equals("flash_effect.flashDuration") && e.name().equals("Flash Duration")));
    }
}
