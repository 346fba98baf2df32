package com.dortalor.shieldnparry.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(modid = "shieldnparry", value = Dist.CLIENT)
public class ParryGuiRenderer {
    private static int animationStartTick = -1;
    private static int animationDuration = 0;

    // Track which type of animation is playing (so we can inject color effects)
    private static int lastAnimationType = 0;
    public static final int ANIMATION_FAIL = 1;
    public static final int ANIMATION_SUCCESS = 2;
    public static final int ANIMATION_BASH = 3;

    /**
     * Restarts any running animation; it lasts twice the cooldown, so 20 cooldown ticks run for 40
     * player ticks.
     */
    public static void startAnimation(int cooldownTicks, int type) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            animationStartTick = mc.player.tickCount;
            // A zero cooldown gives zero duration, and the renderer ends the animation on its
            // first frame.
            animationDuration = cooldownTicks * 2; // Animation lasts twice the cooldown ticks
            lastAnimationType = type;
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        renderCooldownAnimation(event);
    }

    // Hit flash
    private static int flashTicks = 0;
    private static float flashIntensity = 1.0f;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (flashTicks > 0) {
            flashTicks--;
        }
    }

    public static void startFlash(int duration, float intensity) {
        // Zero or negative durations are ignored and never clear a running flash.
        if (duration <= 0) return;

        // ENFORCE MINIMUM 4 TICKS (0.2 sec)
        int finalDuration = Math.max(duration, 4);

        // Always extend or start — never stop early
        flashTicks = Math.max(flashTicks, finalDuration);

        // Intensity can be updated (latest bash wins)
        flashIntensity = intensity;
    }

    public static boolean isFlashActive() {
        return flashTicks > 0;
    }

    // Returns 0.0 (invisible) to 1.0 (max brightness)
    public static float getFlashProgress() {
        // Full brightness above 5 ticks, then linear fade, e.g. 3 ticks left gives 0.6.
        if (flashTicks <= 0) return 0f;

        // Full brightness while more than 5 ticks remain
        if (flashTicks > 5) return 1f;

        // Graceful fade in ticks 5 → 1
        return flashTicks / 5f;
    }

    public static float getFlashIntensity() {
        return flashIntensity;
    }

    static void renderCooldownAnimation(RenderGuiEvent.Post event) {
        // -1 marks no active animation.
        if (animationStartTick == -1) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // Calculate progress
        int elapsed = mc.player.tickCount - animationStartTick;
        // Elapsed is counted in player ticks, so the animation is stepped by ticks even though it
        // is drawn every frame. A new player entity (respawn, dimension change) counts its ticks
        // from zero, so a negative elapsed also ends the animation.
        if (elapsed < 0 || elapsed >= animationDuration) {
            animationStartTick = -1;
            lastAnimationType = 0;
            return;
        }

        // visualCooldown goes from 1 down to 0; frames run 25 to 20 in the first 15 percent, fill
        // from 25 to 1, then hold frame 1 for the last 15 percent.
        float visualCooldown = 1.0f - ((float) elapsed / animationDuration);
        float exactFrame;

        if (visualCooldown > 0.85f) {
            // Phase 1: Gentle flash UP (Frames 25 -> 20)
            float t = (visualCooldown - 0.85f) / 0.15f;
            exactFrame = 25.0f - (5.0f * t * t * t * t);
        } else if (visualCooldown > 0.15f) {
            // Phase 2: Ease-in-out fill (Frames 1 -> 25)
            float t = (visualCooldown - 0.15f) / 0.70f;
            float easeInOut = t < 0.5f ? 2.0f * t * t : 1.0f - (float)Math.pow(-2.0f * t + 2.0f, 2) / 2.0f;
            exactFrame = 1.0f + (24.0f * easeInOut);
        } else {
            // Phase 3: Hold frame 1
            exactFrame = 1.0f;
        }

        // Safety clamp
        exactFrame = Math.max(1.0f, Math.min(25.0f, exactFrame));

        // Blend between frames for smooth animation
        int frame1 = (int) Math.floor(exactFrame);
        // At frame 25 both layers use the same texture, so there is no read past the last frame.
        int frame2 = Math.min(25, frame1 + 1);
        // The fractional part blends the two frames, e.g. exactFrame 7.25 draws frame 7 at 75
        // percent and frame 8 at 25 percent of base opacity.
        float alpha = exactFrame - frame1;

        // Load both textures for blending
        ResourceLocation texture1 = ResourceLocation.fromNamespaceAndPath("shieldnparry", "textures/gui/parry_cooldown_" + frame1 + ".png");
        ResourceLocation texture2 = ResourceLocation.fromNamespaceAndPath("shieldnparry", "textures/gui/parry_cooldown_" + frame2 + ".png");

        int screenWidth = event.getGuiGraphics().guiWidth();
        int screenHeight = event.getGuiGraphics().guiHeight(); // Keep true vertical height

        // Enable blending for smooth interpolation
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // --- COLORS & INTERPOLATION ---
        float r = 1.0f;
        float g = 1.0f;
        float b = 1.0f;
        // Smoothly ramps from 0.9 down to 0.7 as animation completes
        float baseOpacity = 0.7f + (visualCooldown * 0.2f);

        // Animation type determines color
        if (lastAnimationType == ANIMATION_FAIL) {
            // Red interpolation: Kills Green/Blue based on progress
            g = 1.0f - (visualCooldown * 0.7f);
            b = 1.0f - (visualCooldown * 0.7f);
        } else if (lastAnimationType == ANIMATION_SUCCESS) {
            // Green interpolation: Kills Red, transitions to bright Green-Blue
            r = visualCooldown * 0.6f; // Red fades out as animation completes
            g = 1.0f + (visualCooldown * 0.1f); // Boost to full or slight over-bright
            b = 0.5f + (visualCooldown * 0.2f); // Subtle cyan shift
        }

        // Render frame1 (fading out)
        RenderSystem.setShaderColor(r, g, b, baseOpacity * (1.0f - alpha));
        // The 456x256 texture is stretched over the whole GUI area.
        event.getGuiGraphics().blit(texture1, 0, 0, screenWidth, screenHeight,
                0.0F, 0.0F, 456, 256, 456, 256);

        // Render frame2 (fading in)
        RenderSystem.setShaderColor(r, g, b, baseOpacity * alpha);
        event.getGuiGraphics().blit(texture2, 0, 0, screenWidth, screenHeight,
                0.0F, 0.0F, 456, 256, 456, 256);

        // Reset
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        // Shader colour is reset before blending is disabled so later GUI drawing is not tinted.
        RenderSystem.disableBlend();
    }
}
