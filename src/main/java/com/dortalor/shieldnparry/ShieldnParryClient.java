/*
 * Client-only entry point that registers NeoForge's generated configuration screen for this mod,
 * so its configs can be edited in game.
 */
package com.dortalor.shieldnparry;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@Mod(value = "shieldnparry", dist = Dist.CLIENT)
@EventBusSubscriber(modid = "shieldnparry", value = Dist.CLIENT)
public class ShieldnParryClient {
    public ShieldnParryClient(ModContainer container) {
        // Use NeoForge's built-in configuration screen for the mod's configs
        container.registerExtensionPoint(
                IConfigScreenFactory.class,
                ConfigurationScreen::new
        );
    }

    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
    }
}
