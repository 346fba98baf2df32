// Stand-in for FML's ModConfig: only its Type, which says when a config loads.
package net.neoforged.fml.config;

public final class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER;

        /** The default file name, e.g. shieldnparry-server.toml. */
        public String fileName(String modId) { return modId + "-" + name().toLowerCase() + ".toml"; }
    }

    private ModConfig() {}
}
