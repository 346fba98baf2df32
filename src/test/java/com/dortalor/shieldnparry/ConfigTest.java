/*
 * Checks how the mod's configs load from a fresh directory holding a hand-written common file.
 * That file gives soundVolumeMultiplier a wrong type, flashDuration an out-of-range 99, and
 * flashIntensity a valid 0.5. The tests cover a getter called before load, default values written
 * to the server file, edits read back at the next server start, and bad common values falling back
 * while valid ones stay.
 */
package com.dortalor.shieldnparry;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.api.distmarker.Dist;
import standin.Game;

class ConfigTest {
    static Game game;
    static Path configDir;
    /**
     * Captured before Game.start, since once the configs load the same getter no longer throws.
     */
    static Throwable beforeLoad;

    @BeforeAll
    static void startWithAnEditedCommonConfig() throws IOException {
        Path dir = Files.createTempDirectory("game");
        configDir = Files.createDirectories(dir.resolve("config"));
        Files.writeString(configDir.resolve("shieldnparry-common.toml"),
                "[sound_effects]\nsoundVolumeMultiplier = \"loud\"\n[flash_effect]\nflashDuration = 99\nflashIntensity = 0.5\n");
        beforeLoad = assertThrows(RuntimeException.class, ServerConfig::getFailureCooldown);
        game = Game.start(Dist.CLIENT, dir);
    }

    static Config read(String file) throws IOException {
        return new TomlParser().parse(Files.readString(configDir.resolve(file)));
    }

    @Test
    void getterBeforeLoadThrows() {
        assertInstanceOf(IllegalStateException.class, beforeLoad);
    }

    @Test
    void serverConfigIsWrittenWithDefaultsAndItsEditsAreReadAtTheNextStart() throws IOException {
        // Only the server config appears among the files the game wrote.
        assertEquals(java.util.List.of(configDir.resolve("shieldnparry-server.toml")), game.writtenConfigs);
        Config server = read("shieldnparry-server.toml");
        for (ModConfigSpec.ConfigValue<?> value : ServerConfig.SPEC.getValues()) {
            Object inFile = server.get(value.getPath());
            // Each value in the file is the default's string form, and each getter returns the
            // default.
            assertEquals(value.getDefault().toString(), String.valueOf(inFile), value.getPath().toString());
            assertEquals(value.getDefault(), value.get());
        }
        Path file = configDir.resolve("shieldnparry-server.toml");
        Files.writeString(file, Files.readString(file).replace("failureCooldown = 80", "failureCooldown = 120")
                .replace("maxCooldownTicks = 130", "maxCooldownTicks = 20"));
        game.startServer();
        assertEquals(120, ServerConfig.getFailureCooldown());
        assertEquals(130, ServerConfig.getMaxCooldownTicks());
    }

    @Test
    void outOfRangeAndWrongTypeFallBackToDefaultsWhileValidEditsStay() throws IOException {
        // The bad duration and multiplier fall back to their defaults of 12 and 1.0, while the
        // valid intensity of 0.5 stays.
        assertEquals(12, ClientConfig.getFlashDuration());
        assertEquals(1.0, ClientConfig.getSoundVolumeMultiplier());
        assertEquals(0.5f, ClientConfig.getFlashIntensity());
        Config common = read("shieldnparry-common.toml");
        // The common file on disk now holds the corrected duration and the missing useCustomSounds
        // key with its default.
        assertEquals(12, common.<Integer>get("flash_effect.flashDuration"));
        assertEquals(true, common.get("sound_effects.useCustomSounds"));
    }

}
