/*
 * Removes a player's entries, keyed by UUID, from the static parry and bash state maps when they
 * log out or are cloned, so no cooldown, pending parry or charge outlives that player entity.
 */
package com.dortalor.shieldnparry.handler;

import java.util.UUID;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerCleanupHandler {

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();

        // Parry data
        PlayerParryHandler.playerData.remove(id);

        // Bash data
        PlayerBashHandler.playerBashData.remove(id);
        // Removing an absent id does nothing, so this is harmless when the player never parried or
        // bashed.
        PlayerBashHandler.chargingPlayers.remove(id);
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        UUID originalId = event.getOriginal().getUUID();

        // When the player is cloned (e.g. on respawn), clear everything
        PlayerParryHandler.playerData.remove(originalId);
        PlayerBashHandler.playerBashData.remove(originalId);
        PlayerBashHandler.chargingPlayers.remove(originalId);
    }
}
