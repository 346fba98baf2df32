// Stand-in for Minecraft 1.21.1's Options: the player's video options used here.
package net.minecraft.client;

public class Options {
    private final OptionInstance<Boolean> bobView = new OptionInstance<>(true);

    public OptionInstance<Boolean> bobView() { return bobView; }
}
