// Stand-in for NeoForge's ConfigurationScreen: lists a mod's config values under their English names.
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import standin.Assets;

public class ConfigurationScreen extends Screen {
    /** One listed value: its config type, dotted path, English name and current (or default) value. */
    public record Entry(ModConfig.Type type, String path, String name, Object value) {}

    private final ModContainer mod;
    private final Screen parent;

    /**
     * Builds no widgets, unlike NeoForge's screen, which lists each config value as an editable
     * entry; here the values are read through entries() instead.
     */
    public ConfigurationScreen(ModContainer mod, Screen parent) {
        this.mod = mod;
        this.parent = parent;
    }

    public List<Entry> entries() {
        String modId = mod.getModId();
        JsonObject lang = Assets.json("assets/" + modId + "/lang/en_us.json");
        List<Entry> out = new ArrayList<>();
        for (Map.Entry<ModConfig.Type, ModConfigSpec> config : mod.getConfigs().entrySet()) {
            ModConfigSpec spec = config.getValue();
            for (ModConfigSpec.ConfigValue<?> v : spec.getValues()) {
                List<String> path = v.getPath();
                String key = v.getTranslationKey() != null ? v.getTranslationKey()
                        : modId + ".configuration." + path.get(path.size() - 1);
                String name = lang != null && lang.has(key) ? lang.get(key).getAsString() : key;
                Object value = spec.isLoaded() ? v.get() : v.getDefault();
                out.add(new Entry(config.getKey(), String.join(".", path), name, value));
            }
        }
        return out;
    }

}
