// Stand-in for Minecraft 1.21.1's EffectInstance (a loaded shader program): its named uniforms. Only
// the vanilla programs color_convolve and blit are known, with their default uniform values.
package net.minecraft.client.renderer;

import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import com.mojang.blaze3d.shaders.Uniform;

import net.minecraft.resources.ResourceLocation;

public class EffectInstance {
    private static final Map<String, Map<String, float[]>> PROGRAMS = Map.of(
            "minecraft:color_convolve", Map.of(
                    "RedMatrix", new float[] {1, 0, 0}, "GreenMatrix", new float[] {0, 1, 0},
                    "BlueMatrix", new float[] {0, 0, 1}, "Offset", new float[] {0, 0, 0},
                    "ColorScale", new float[] {1, 1, 1}, "Saturation", new float[] {1}),
            "minecraft:blit", Map.of("ColorModulate", new float[] {1, 1, 1, 1}));

    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();

    /** Loads the program named as in a post pass ({@code color_convolve} means minecraft's). */
    public EffectInstance(String name) throws FileNotFoundException {
        Map<String, float[]> defaults = PROGRAMS.get(ResourceLocation.parse(name).toString());
        if (defaults == null) throw new FileNotFoundException("Unknown shader program: " + name);
        defaults.forEach((uniform, values) -> uniforms.put(uniform, new Uniform(values)));
    }

    @Nullable
    public Uniform getUniform(String name) { return uniforms.get(name); }
}
