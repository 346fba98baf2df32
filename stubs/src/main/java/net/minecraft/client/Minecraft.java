// Stand-in for Minecraft 1.21.1's Minecraft client: the local player and level, the options, the
// frame timer and the game renderer. The host (standin.Game) creates it on a CLIENT start.
package net.minecraft.client;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;

public class Minecraft {
    private static Minecraft instance;
    @Nullable public LocalPlayer player;
    @Nullable public ClientLevel level;
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer(this);
    /**
     * Partial tick is always 0 here; Minecraft's varies within a tick.
     */
    private final DeltaTracker timer = runsNormally -> 0.0F;

    public Minecraft() { instance = this; }

    public static Minecraft getInstance() { return instance; }

    public DeltaTracker getTimer() { return timer; }
}
