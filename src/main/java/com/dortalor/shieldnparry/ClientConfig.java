/*
 * Defines the client-side settings for sounds, the parry flash and the parry arm poses as a
 * NeoForge config spec, and exposes them through static getters. A static initializer builds the
 * spec once by handing the builder to the constructor, which declares each value inside a named
 * section. The resulting INSTANCE holds the ConfigValue handles and SPEC holds the built spec.
 * Every getter reads through INSTANCE on each call rather than caching a value. The four sound
 * getters return fixed vanilla sound ids whenever useCustomSounds is false.
 */
package com.dortalor.shieldnparry;

import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.ModConfigSpec.ConfigValue;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Configuration classe untuk Shield'n'Parry dan fitur pertahanan yang dapat diatur oleh pemain.
 */
public class ClientConfig {

    /**
     * Built spec paired with INSTANCE; both come from the same configure call, so the handles in
     * INSTANCE belong to this spec.
     */
    public static final ModConfigSpec SPEC;
    public static final ClientConfig INSTANCE;

    // Sound configurations
    public final ConfigValue<Boolean> useCustomSounds;
    public final ConfigValue<Double> soundVolumeMultiplier;
    public final ConfigValue<String> parrySuccessSound;
    public final ConfigValue<String> parryFailureSound;
    public final ConfigValue<String> shieldBashSound;
    public final ConfigValue<String> parryChargedSound;
    // Flash effect configuration
    public final ConfigValue<Integer> flashDuration;
    public final ConfigValue<Double> flashIntensity;
    public final ConfigValue<Boolean> flashMatchesFreeze;

    public final ConfigValue<Boolean> disableFirstPersonParryPose;
    public final ConfigValue<Boolean> disableThirdPersonParryPose;

    static {
        // configure runs the constructor with the builder and then builds the spec from everything
        // it declared, so every push in the constructor must be popped before it returns.
        final Pair<ClientConfig, ModConfigSpec> specPair = new ModConfigSpec.Builder()
                .configure(ClientConfig::new);
        INSTANCE = specPair.getLeft();
        SPEC = specPair.getRight();
    }

    public ClientConfig(ModConfigSpec.Builder builder) {
        // Sound configuration section
        builder.push("sound_effects").translation("config.shieldnparry.client.sound_effects");

        useCustomSounds = builder
                .comment("Use custom mod sounds (false = use vanilla Minecraft sounds)")
                .translation("config.shieldnparry.client.useCustomSounds")
                .define("useCustomSounds", true);

        // defineInRange makes the spec hold this value between 0.0 and 2.0; the other ranged
        // entries work the same way with their own bounds.
        soundVolumeMultiplier = builder
                .comment("Global volume multiplier for mod sounds (0.0 to 2.0)")
                .translation("config.shieldnparry.client.soundVolumeMultiplier")
                .defineInRange("soundVolumeMultiplier", 1.0, 0.0, 2.0);

        // Stored as a plain string: only the String type is checked, not whether it names a
        // registered sound, and it is returned by getParrySuccessSound only while useCustomSounds
        // is true.
        parrySuccessSound = builder
                .comment("Custom sound for successful parry (resource location)")
                .translation("config.shieldnparry.client.parrySuccessSound")
                .define("parrySuccessSound", "shieldnparry:parry_success");

        parryFailureSound = builder
                .comment("Custom sound for failed parry")
                .translation("config.shieldnparry.client.parryFailureSound")
                .define("parryFailureSound", "shieldnparry:parry_fail");

        shieldBashSound = builder
                .comment("Custom sound for shield bash")
                .translation("config.shieldnparry.client.shieldBashSound")
                .define("shieldBashSound", "shieldnparry:shield_bash");

        parryChargedSound = builder
                .comment("Custom sound when parry cooldown finishes")
                .translation("config.shieldnparry.client.parryChargedSound")
                .define("parryChargedSound", "shieldnparry:parry_charged");

        builder.pop();

        builder.push("flash_effect").translation("config.shieldnparry.client.flash_effect");

        // Integer ticks bounded 0 to 40 by the spec, with 12 as the default.
        flashDuration = builder
                .comment("Duration of the flash effect in ticks (0 = off, max 40)")
                .translation("config.shieldnparry.client.flashDuration")
                .defineInRange("flashDuration", 12, 0, 40);

        flashIntensity = builder
                .comment("Intensity of the flash contrast (0.0 to 2.0)")
                .translation("config.shieldnparry.client.flashIntensity")
                .defineInRange("flashIntensity", 1.0, 0.0, 2.0);

        flashMatchesFreeze = builder
                .comment("If true, flash lasts as long as the freeze effect")
                .translation("config.shieldnparry.client.flashMatchesFreeze")
                .define("flashMatchesFreeze", false);

        builder.pop();

        builder.push("visual_effects").translation("config.shieldnparry.client.visual_effects");

        // Both pose flags default to false, so the custom pose is shown in both views until a
        // player turns it off.
        disableFirstPersonParryPose = builder
                .comment("Disable the custom parry arm pose in first-person view")
                .translation("config.shieldnparry.client.disableFirstPersonParryPose")
                .define("disableFirstPersonParryPose", false);

        disableThirdPersonParryPose = builder
                .comment("Disable the custom parry arm pose in third-person view (and other players)")
                .translation("config.shieldnparry.client.disableThirdPersonParryPose")
                .define("disableThirdPersonParryPose", false);

        builder.pop();
    }

    // Sound helper methods
    public static String getParrySuccessSound() {
        // With custom sounds off, the configured id is ignored entirely: even if parrySuccessSound
        // was changed, the result is the vanilla strong-attack sound id.
        if (!INSTANCE.useCustomSounds.get()) {
            return "minecraft:entity.player.attack.strong";
        }
        return INSTANCE.parrySuccessSound.get();
    }

    public static String getParryFailureSound() {
        // Same switch as above; the failure sound falls back to the vanilla weak-attack id.
        if (!INSTANCE.useCustomSounds.get()) {
            return "minecraft:entity.player.attack.weak";
        }
        return INSTANCE.parryFailureSound.get();
    }

    public static String getShieldBashSound() {
        if (!INSTANCE.useCustomSounds.get()) {
            return "minecraft:item.shield.block";
        }
        return INSTANCE.shieldBashSound.get();
    }

    public static String getParryChargedSound() {
        if (!INSTANCE.useCustomSounds.get()) {
            return "minecraft:block.note_block.pling";
        }
        return INSTANCE.parryChargedSound.get();
    }

    public static boolean disableFirstPersonParryPose() {
        return INSTANCE.disableFirstPersonParryPose.get();
    }

    public static boolean disableThirdPersonParryPose() {
        return INSTANCE.disableThirdPersonParryPose.get();
    }

    // Volume multiplier getter
    public static double getSoundVolumeMultiplier() {
        return INSTANCE.soundVolumeMultiplier.get();
    }

    public static int getFlashDuration() {
        return INSTANCE.flashDuration.get();
    }

    public static float getFlashIntensity() {
        // Narrowed from the stored double to float; the value stays within 0.0 to 2.0, so the
        // conversion can only drop precision.
        return INSTANCE.flashIntensity.get().floatValue();
    }

    public static boolean flashMatchesFreeze() {
        return INSTANCE.flashMatchesFreeze.get();
    }

    /**
     * Same flag the four sound getters test, exposed for callers that need to know which sound set
     * is active.
     */
    public static boolean useCustomSounds() {
        return INSTANCE.useCustomSounds.get();
    }
}
