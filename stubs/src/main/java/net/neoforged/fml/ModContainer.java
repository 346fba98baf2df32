// Stand-in for FML's ModContainer: a loaded mod with its extension points and configs.
package net.neoforged.fml;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public abstract class ModContainer {
    private final String modId;
    private final Map<Class<?>, IExtensionPoint> extensionPoints = new HashMap<>();
    private final Map<ModConfig.Type, ModConfigSpec> configs = new LinkedHashMap<>();

    protected ModContainer(String modId) { this.modId = modId; }

    public String getModId() { return modId; }

    public abstract IEventBus getEventBus();

    public <T extends IExtensionPoint> void registerExtensionPoint(Class<T> point, T extension) {
        extensionPoints.put(point, extension);
    }

    public <T extends IExtensionPoint> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(point.cast(extensionPoints.get(point)));
    }

    /**
     * Only keeps the spec by its type; NeoForge's registerConfig also creates a ModConfig and
     * hands it to the config tracker for loading.
     */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) { configs.put(type, spec); }

    public Map<ModConfig.Type, ModConfigSpec> getConfigs() { return configs; }
}
