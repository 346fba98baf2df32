/*
 * Drives a full-screen color flash for parry feedback by hooking the start of each frame render.
 * While ParryGuiRenderer reports an active flash, the mod's color-convolve chain is loaded into
 * the renderer's post-effect slot and its uniforms are refreshed from the flash progress and
 * intensity. Once the flash ends, the chain is shut down, but only if it is still the one loaded.
 * Uniforms are reached by reflection, first over the chain's passes and then over each pass's
 * effect object.
 */
package com.dortalor.shieldnparry.mixin;

import com.dortalor.shieldnparry.client.ParryGuiRenderer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
public abstract class GameRendererMixin {

    /**
     * The renderer's current post-processing chain, or null when none is loaded; its name tells
     * whether the flash chain is the active one.
     */
    @Shadow
    private @Nullable PostChain postEffect;

    @Shadow
    protected abstract void loadEffect(ResourceLocation location);

    @Shadow
    protected abstract void shutdownEffect();

    /**
     * Used both to load the flash chain and, through toString, to compare against the loaded
     * chain's name.
     */
    @Unique
    private static final ResourceLocation FLASH_EFFECT = ResourceLocation.fromNamespaceAndPath("shieldnparry", "shaders/program/color_convolve_effect.json");

    /**
     * Runs at the head of every frame render, so the chain state and uniforms are settled before
     * this frame's post pass uses them.
     */
    @Inject(method = "render", at = @At("HEAD"))
    private void onRenderHead(CallbackInfo ci) {
        if (ParryGuiRenderer.isFlashActive()) {
            // Cargar shader de flash si no está activo
            if (postEffect == null || !Objects.equals(postEffect.getName(), FLASH_EFFECT.toString())) {
                this.loadEffect(FLASH_EFFECT);
            }

            // Actualizar el shader de flash con valores dinámicos
            updateFlashUniforms();
        } else {
            // Desactivar el shader de flash si no está activo
            if (postEffect != null && postEffect.getName().equals(FLASH_EFFECT.toString())) {
                this.shutdownEffect();
            }
        }
    }

    @Unique
    private void updateFlashUniforms() {
        if (postEffect == null) return;

        // Example: progress 0.5 and intensity 0.8 give an effective intensity of 0.4, which yields
        // contrast 2.6, brightness offset 0.2 and saturation 0.6; at intensity 0 these become 1, 0
        // and 1.
        float progress = ParryGuiRenderer.getFlashProgress();
        float intensity = ParryGuiRenderer.getFlashIntensity() * progress;

        float contrast = 1.0f + intensity * 4.0f;
        float brightness = intensity * 0.5f;
        float saturation = 1.0f - intensity;

        // Any reflective failure below ends the whole update for this frame, and the uniforms keep
        // whatever they were last set to.
        try {
            // Acceder a la lista de passes usando reflexión
            Field passesField = PostChain.class.getDeclaredField("passes");
            passesField.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<?> passes = (List<?>) passesField.get(postEffect);

            for (Object pass : passes) {
                // Usar reflexión para acceder al efecto interno
                Field effectField = pass.getClass().getDeclaredField("effect");
                effectField.setAccessible(true);
                Object effect = effectField.get(pass);

                if (effect != null) {
                    // Intentar actualizar uniforms usando métodos genéricos
                    setUniformVec3(effect, "ColorScale", contrast, contrast, contrast);
                    setUniformVec3(effect, "Offset", brightness, brightness, brightness);
                    setUniformFloat(effect, "Saturation", saturation);
                }
            }
        } catch (Exception e) {
            // Silenciosamente ignorar errores para evitar crashes
        }
    }

    @Unique
    private void setUniformVec3(Object effect, String name, float x, float y, float z) {
        try {
            // Intentar obtener el uniforme
            Object uniform = effect.getClass().getMethod("getUniform", String.class).invoke(effect, name);
            if (uniform != null) {
                uniform.getClass().getMethod("set", float.class, float.class, float.class).invoke(uniform, x, y, z);
            }
        } catch (Exception ignored) {}
    }

    @Unique
    private void setUniformFloat(Object effect, String name, float value) {
        try {
            // Same lookup as setUniformVec3, but it sets a single float through the one-argument
            // set.
            Object uniform = effect.getClass().getMethod("getUniform", String.class).invoke(effect, name);
            if (uniform != null) {
                uniform.getClass().getMethod("set", float.class).invoke(uniform, value);
            }
        } catch (Exception ignored) {}
    }
}
