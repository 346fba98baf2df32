// Stand-in for Minecraft 1.21.1's GuiGraphics: records each texture blitted, whether it exists
// under assets/, and the shader colour it was drawn with.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.resources.ResourceLocation;
import standin.Assets;

public class GuiGraphics {
    public record Blit(ResourceLocation texture, boolean exists, float[] color) {}

    public final List<Blit> blits = new ArrayList<>();
    private final int width;
    private final int height;

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() { return width; }
    public int guiHeight() { return height; }

    /**
     * Records instead of drawing; Minecraft's blit renders the texture.
     */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float uOffset, float vOffset,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        boolean exists = Assets.exists("assets/" + texture.getNamespace() + "/" + texture.getPath());
        blits.add(new Blit(texture, exists, RenderSystem.getShaderColor()));
    }
}
