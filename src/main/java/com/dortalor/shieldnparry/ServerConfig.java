/*
 * Declares the server-side parry rules as a NeoForge config spec: which damage types and
 * enchantments rule out a parry, how long the parry window lasts, how much damage a parry absorbs,
 * and the cooldowns after success and failure. As in the client config, the static initializer
 * runs the constructor through configure, which declares values in four sections and yields
 * INSTANCE plus SPEC. Each static getter unwraps one ConfigValue through INSTANCE on every call.
 * The ranges given to defineInRange are the only validation, so relations between values, such as
 * a minimum staying below a maximum, are not checked by the spec.
 */
package com.dortalor.shieldnparry;

import java.util.Arrays;
import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.ModConfigSpec.ConfigValue;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Configuration classe untuk Shield'n'Parry dan fitur pertahanan.
 */
public class ServerConfig {

    public static final ModConfigSpec SPEC;
    public static final ServerConfig INSTANCE;

    /**
     * The window values mix units: by their config comments, the base is in seconds while the
     * minimum, maximum and enchantment bonus are in ticks.
     */
    public final ConfigValue<Double> baseParryWindow;
    public final ConfigValue<Double> speedToWindowMultiplier;
    /**
     * Each range is checked on its own: the minimum allows 1 to 10 and the maximum 1 to 20, so a
     * file with a minimum of 8 and a maximum of 3 passes validation.
     */
    public final ConfigValue<Integer> minParryWindowTicks;
    public final ConfigValue<Integer> maxParryWindowTicks;
    public final ConfigValue<Double> windowEnchantmentBonus;

    public final ConfigValue<Double> flatDamageBlock;
    public final ConfigValue<Double> weaponDamageBlockMultiplier;
    public final ConfigValue<Double> damageReductionMultiplier;
    public final ConfigValue<Double> maxDamageReduction;

    public final ConfigValue<Integer> freezeDurationTicks;

    /**
     * Lists of ids held as strings; elements only have to be String, so an entry is accepted
     * whether or not it names a real damage type or enchantment.
     */
    public final ConfigValue<List<? extends String>> unparriableDamageTypes;
    public final ConfigValue<List<? extends String>> unparriableEnchantments;

    public final ConfigValue<Integer> baseParryCooldown;
    public final ConfigValue<Double> speedToCooldownMultiplier;
    /**
     * Unlike the window bounds, these two ranges meet at 50 (minimum 1 to 50, maximum 50 to 300),
     * so any valid file keeps minCooldownTicks at or below maxCooldownTicks.
     */
    public final ConfigValue<Integer> minCooldownTicks;
    public final ConfigValue<Integer> maxCooldownTicks;
    public final ConfigValue<Integer> failureCooldown;
    public final ConfigValue<Double> consecutiveFailurePenalty;

    static {
        // Runs once during class initialization; the constructor fills every final field before
        // the spec is built.
        final Pair<ServerConfig, ModConfigSpec> specPair = new ModConfigSpec.Builder()
                .configure(ServerConfig::new);
        INSTANCE = specPair.getLeft();
        SPEC = specPair.getRight();
    }

    public ServerConfig(ModConfigSpec.Builder builder) {
        builder.push("parry_restrictions").translation("config.shieldnparry.server.parry_restrictions");

        // defineListAllowEmpty lets the list be emptied, which leaves no damage type excluded. The
        // supplier provides the nine defaults used when the entry is absent. Each element must
        // pass the String check. Unlike the other entries, the two lists set no translation key.
        unparriableDamageTypes = builder
                .comment("Damage types that CANNOT be parried (blacklist)")
                .defineListAllowEmpty("unparriableDamageTypes",
                        () -> Arrays.asList(
                                "minecraft:out_of_world",
                                "minecraft:magic",
                                "minecraft:indirect_magic",
                                "minecraft:thorns",
                                "minecraft:dragon_breath",
                                "minecraft:starve",
                                "minecraft:freeze",
                                "minecraft:wither",
                                "minecraft:bad_respawn_point"
                        ),
                        obj -> obj instanceof String
                );

        // The default holds a single id, with the same String-only element check; an empty list is
        // also allowed.
        unparriableEnchantments = builder
                .comment("Enchantments that make attacks unparriable")
                .defineListAllowEmpty("unparriableEnchantments",
                        () -> Arrays.asList("minecraft:piercing"),
                        obj -> obj instanceof String
                );

        builder.pop();

        builder.push("parry_window").translation("config.shieldnparry.server.parry_window");
        // Bounded 0.1 to 1.0 seconds; the default of 0.3333 is about a third of a second.
        baseParryWindow = builder
                .comment("Base parry window in seconds (default: 0.3333)")
                .translation("config.shieldnparry.server.baseParryWindow")
                .defineInRange("baseParryWindow", 0.3333, 0.1, 1.0);
        speedToWindowMultiplier = builder
                .comment("How much attack speed affects parry window (default: 2.6667)")
                .translation("config.shieldnparry.server.speedToWindowMultiplier")
                .defineInRange("speedToWindowMultiplier", 2.6667, 0.0, 10.0);
        minParryWindowTicks = builder
                .comment("Minimum parry window in ticks (default: 1)")
                .translation("config.shieldnparry.server.minParryWindowTicks")
                .defineInRange("minParryWindowTicks", 1, 1, 10);
        maxParryWindowTicks = builder
                .comment("Maximum parry window in ticks (default: 5)")
                .translation("config.shieldnparry.server.maxParryWindowTicks")
                .defineInRange("maxParryWindowTicks", 5, 1, 20);
        // A double, so fractional ticks per enchantment level such as 0.5 are allowed.
        windowEnchantmentBonus = builder
                .comment("Additional ticks per level of Parry Window enchantment (default: 1.0)")
                .translation("config.shieldnparry.server.windowEnchantmentBonus")
                .defineInRange("windowEnchantmentBonus", 1.0, 0.0, 5.0);
        // Although named for freezing, this value is declared inside the parry_window section, so
        // its file key is parry_window.freezeDurationTicks.
        freezeDurationTicks = builder
                .comment("Freeze duration in ticks when parrying (0-5, 0 = disabled)")
                .translation("config.shieldnparry.server.freezeDurationTicks")
                .defineInRange("freezeDurationTicks", 2, 0, 5);
        builder.pop();

        builder.push("parry_effectiveness").translation("config.shieldnparry.server.parry_effectiveness");
        flatDamageBlock = builder
                .comment("Flat damage blocked regardless of weapon (default: 2.4)")
                .translation("config.shieldnparry.server.flatDamageBlock")
                .defineInRange("flatDamageBlock", 2.4, 0.0, 20.0);
        weaponDamageBlockMultiplier = builder
                .comment("Weapon damage to block conversion multiplier (default: 0.6)")
                .translation("config.shieldnparry.server.weaponDamageBlockMultiplier")
                .defineInRange("weaponDamageBlockMultiplier", 0.6, 0.0, 2.0);
        // Kept small by the spec, which caps it at 0.1.
        damageReductionMultiplier = builder
                .comment("Damage reduction multiplier for damage above blocked amount (default: 0.015)")
                .translation("config.shieldnparry.server.damageReductionMultiplier")
                .defineInRange("damageReductionMultiplier", 0.015, 0.0, 0.1);
        // Stored as a fraction despite the percentage wording: with the range 0.0 to 0.95, the
        // default 0.36 means 36 percent, and the spec never lets the reduction reach 100 percent.
        maxDamageReduction = builder
                .comment("Maximum damage reduction percentage (default: 0.36)")
                .translation("config.shieldnparry.server.maxDamageReduction")
                .defineInRange("maxDamageReduction", 0.36, 0.0, 0.95);
        builder.pop();

        builder.push("cooldowns").translation("config.shieldnparry.server.cooldowns");
        // Cooldown values are integer ticks, except the speed multiplier and the failure penalty,
        // which are doubles.
        baseParryCooldown = builder
                .comment("Base parry cooldown in ticks (default: 85)")
                .translation("config.shieldnparry.server.baseParryCooldown")
                .defineInRange("baseParryCooldown", 85, 10, 200);
        speedToCooldownMultiplier = builder
                .comment("How much attack speed reduces cooldown (default: 33.333)")
                .translation("config.shieldnparry.server.speedToCooldownMultiplier")
                .defineInRange("speedToCooldownMultiplier", 33.333, 0.0, 100.0);
        minCooldownTicks = builder
                .comment("Minimum cooldown in ticks (default: 6)")
                .translation("config.shieldnparry.server.minCooldownTicks")
                .defineInRange("minCooldownTicks", 6, 1, 50);
        maxCooldownTicks = builder
                .comment("Maximum cooldown in ticks (default: 130)")
                .translation("config.shieldnparry.server.maxCooldownTicks")
                .defineInRange("maxCooldownTicks", 130, 50, 300);
        failureCooldown = builder
                .comment("Base failure cooldown in ticks (default: 80)")
                .translation("config.shieldnparry.server.failureCooldown")
                .defineInRange("failureCooldown", 80, 20, 200);
        // A double, so the per-failure addition can be fractional, and a value of 0.0 adds nothing
        // for repeated failures.
        consecutiveFailurePenalty = builder
                .comment("Additional cooldown per consecutive failure (default: 5.0)")
                .translation("config.shieldnparry.server.consecutiveFailurePenalty")
                .defineInRange("consecutiveFailurePenalty", 5.0, 0.0, 20.0);
        builder.pop();
    }

    /**
     * One-line getters that unwrap the INSTANCE values, auto-unboxing Integer and Double to int
     * and double.
     */
    public static double getBaseParryWindow() { return INSTANCE.baseParryWindow.get(); }
    public static double getSpeedToWindowMultiplier() { return INSTANCE.speedToWindowMultiplier.get(); }
    public static int getMinParryWindowTicks() { return INSTANCE.minParryWindowTicks.get(); }
    public static int getMaxParryWindowTicks() { return INSTANCE.maxParryWindowTicks.get(); }
    public static double getWindowEnchantmentBonus() { return INSTANCE.windowEnchantmentBonus.get(); }
    public static double getFlatDamageBlock() { return INSTANCE.flatDamageBlock.get(); }
    public static double getWeaponDamageBlockMultiplier() { return INSTANCE.weaponDamageBlockMultiplier.get(); }
    public static double getDamageReductionMultiplier() { return INSTANCE.damageReductionMultiplier.get(); }
    public static double getMaxDamageReduction() { return INSTANCE.maxDamageReduction.get(); }
    public static int getFreezeDurationTicks() { return INSTANCE.freezeDurationTicks.get(); }

    /**
     * Returns the list held by the config value directly, without copying it.
     */
    public static List<? extends String> getUnparriableDamageTypes() { return INSTANCE.unparriableDamageTypes.get(); }
    public static List<? extends String> getUnparriableEnchantments() { return INSTANCE.unparriableEnchantments.get(); }

    public static int getBaseParryCooldown() { return INSTANCE.baseParryCooldown.get(); }
    public static double getSpeedToCooldownMultiplier() { return INSTANCE.speedToCooldownMultiplier.get(); }
    public static int getMinCooldownTicks() { return INSTANCE.minCooldownTicks.get(); }
    public static int getMaxCooldownTicks() { return INSTANCE.maxCooldownTicks.get(); }
    public static int getFailureCooldown() { return INSTANCE.failureCooldown.get(); }
    public static double getConsecutiveFailurePenalty() { return INSTANCE.consecutiveFailurePenalty.get(); }
}
