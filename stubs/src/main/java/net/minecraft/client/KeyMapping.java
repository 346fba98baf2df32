// Stand-in for Minecraft 1.21.1's KeyMapping: a named key the host can press and release.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name;
    private final int defaultKeyCode;
    private final String category;
    private boolean down;

    /**
     * Ignores type; Minecraft's builds its default key from type and code.
     */
    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.defaultKeyCode = keyCode;
        this.category = category;
    }

    public String getName() { return name; }
    public String getCategory() { return category; }
    public int getDefaultKeyCode() { return defaultKeyCode; }
    public boolean isDown() { return down; }
    public void setDown(boolean down) { this.down = down; }
}
