package com.dortalor.shieldnparry;

import com.dortalor.shieldnparry.handler.PlayerCleanupHandler;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Loaded on both sides. Registers the mod's configs and the player cleanup handler.
 */
@Mod("shieldnparry")
public class ShieldnParry {
    /**
     * ClientConfig is registered as a COMMON config because PlayerBashHandler reads it on the
     * server, and a CLIENT config is never loaded on a dedicated server.
     */
    public ShieldnParry(IEventBus modEventBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.SERVER, ServerConfig.SPEC);
        container.registerConfig(ModConfig.Type.COMMON, ClientConfig.SPEC);

        // Registering the class rather than an instance subscribes only its static handler methods
        // to the game event bus.
        NeoForge.EVENT_BUS.register(PlayerCleanupHandler.class);
    }
}
