/*
 * Keeps a per-player countdown of parry pose ticks on the client: start sets or resets a player to
 * 8, tick lowers every count once per call, and isParrying holds until an entry is removed.
 */
package com.dortalor.shieldnparry.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ClientParryTracker {
    // Maps Player ID -> Ticks remaining
    private static final Map<UUID, Integer> parryTimers = new HashMap<>();

    public static void start(UUID playerId) {
        parryTimers.put(playerId, 8); // 8 ticks of pose
    }

    public static boolean isParrying(UUID playerId) {
        return parryTimers.containsKey(playerId);
    }

    public static void stop(UUID playerId) {
        parryTimers.remove(playerId);
    }

    /**
     * Expired entries are removed before the decrement, so an entry started at 8 reaches 0 on the
     * eighth call and is removed on the ninth.
     */
    public static void tick() {
        // Remove expired timers
        parryTimers.entrySet().removeIf(entry -> entry.getValue() <= 0);
        // Decrease remaining timers
        parryTimers.replaceAll((id, val) -> val - 1);
    }
}
