/*
 * Drives the client side of the parry key. While a shield is in either hand, holding the key
 * charges a bash that narrows the FOV, shakes the camera and forces view bobbing, and releasing it
 * sends the charge fraction to the server. Without a shield, a fresh press swings the main-hand
 * weapon and sends a timed parry attempt. The tick handler owns all charge state, which the camera
 * and FOV handlers only read; it also counts down the bash cooldown and ages the parry pose
 * timers. A sound plays each time the shield item cooldown runs out.
 */
package com.dortalor.shieldnparry.client;

import com.dortalor.shieldnparry.ClientConfig;
import com.dortalor.shieldnparry.network.BashChargePacket;
import com.dortalor.shieldnparry.network.BashReleasePacket;
import com.dortalor.shieldnparry.network.ParryAttemptPacket;
import com.dortalor.shieldnparry.util.ModEnchantmentHelper;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShieldItem;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "shieldnparry", value = Dist.CLIENT)
public class ClientModEvents {

    /**
     * The default key, R, is a GLFW key code; players can rebind it through the registered
     * mapping.
     */
    public static final KeyMapping PARRY_KEY = new KeyMapping(
            "key.shieldnparry.perform_parry",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_R,
            "category.shieldnparry.combat"
    );

    /**
     * Key state from the previous tick, compared with the current state to find the first tick of
     * a press; it is updated at the end of every tick.
     */
    private static boolean parryKeyWasDown = false;
    private static boolean keyWasPressed = false;
    /**
     * Shield cooldown fraction seen on the previous tick, used to catch the tick where it drops to
     * zero.
     */
    private static float lastCooldownPercent = 0;

    /**
     * Overwrites the count; clientTick then lowers it by one per tick until it reaches zero.
     */
    public static void setClientBashCooldown(int ticks) {
        clientBashCooldown = ticks;
    }

    public static int getClientBashCooldown() {
        return clientBashCooldown;
    }

    // Bash charge feature –  handles FOV, camera shake, and charge sound.
    private static int clientBashCooldown = 0;
    private static int shakeTick = 0;
    /**
     * True from the first tick of a press with a shield until release or loss of the shield; the
     * camera and FOV handlers act only while it is set.
     */
    protected static boolean isChargingBash = false;
    /**
     * Ticks held after the press tick, capped at 100, so the charge fraction is chargeTicks / 100.
     */
    protected static int chargeTicks = 0;
    /**
     * Only rises during one charge: 0 below 33%, 1 from 33%, 2 from 66%, 3 at full charge.
     */
    private static int chargeStage = 0;
    private static float fovMultiplier = 1.0f;
    private static float cameraShake = 0.0f;
    private static float lastAppliedShakeX = 0.0f;
    private static float lastAppliedShakeY = 0.0f;
    /**
     * The player's bobbing setting, captured when a charge starts and restored when it ends, since
     * charging forces bobbing on.
     */
    private static boolean originalBobView;

    /**
     * Ticks left of the local weapon parry pose; set to the window plus 2 on a lunge, and a new
     * lunge is ignored while it is above zero.
     */
    public static int clientParryVisualTicks = 0;
    public static float parryPoseTransition = 0.0f;

    @SubscribeEvent
    public static void onRegisterKeybinds(RegisterKeyMappingsEvent event) {
        event.register(PARRY_KEY);
    }

    @SubscribeEvent
    public static void clientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;

        // Ages every player's pose timer once per client tick.
        ClientParryTracker.tick();

        if (clientParryVisualTicks > 0) {
            clientParryVisualTicks--;
            if (parryPoseTransition < 1.0f) {
                // The step is a whole 1.0, so the transition jumps from 0 to 1 on the first tick
                // that has visual ticks left.
                parryPoseTransition += 1.0f;
                if (parryPoseTransition > 1.0f) parryPoseTransition = 1.0f;
            }
        } else {
            parryPoseTransition = 0.0f;
        }

        // A shield in either hand chooses the bash path; otherwise a press becomes a weapon lunge.
        boolean hasShield = mc.player.getMainHandItem().getItem() instanceof ShieldItem ||
                mc.player.getOffhandItem().getItem() instanceof ShieldItem;

        boolean parryKeyDown = PARRY_KEY.isDown();


        if (clientBashCooldown > 0) {
            clientBashCooldown--;                               // count the post-bash cooldown down every tick
        }

        if (hasShield) {
            if (parryKeyDown) {
                if (!parryKeyWasDown) {                           // ← first tick of press
                    // START CHARGING
                    isChargingBash = true;
                    chargeTicks = 0;
                    chargeStage = 0;
                    // Saved before anything forces bobbing, so the release can restore the
                    // player's own choice.
                    originalBobView = mc.options.bobView().get();
                    PacketDistributor.sendToServer(new BashChargePacket(true));
                } else {                                      // ← key is being held
                    // KEEP CHARGING (checked every tick)
                    chargeTicks = Math.min(chargeTicks + 1, 100);
                    // The press tick leaves chargeTicks at 0, so full charge takes 100 held ticks;
                    // for example, 50 held ticks give 0.5.
                    float chargePercent = chargeTicks / 100.0f;

                    // The FOV shrinks linearly to 85% at full charge; at 0.5 charge it is 0.925.
                    fovMultiplier = 1.0f - (chargePercent * 0.150f);
                    cameraShake = chargePercent;

                    int newStage = 0;
                    if (chargePercent >= 0.33f) newStage = 1;
                    if (chargePercent >= 0.66f) newStage = 2;
                    if (chargePercent >= 1.0f) newStage = 3;

                    // The stage never falls during a charge; only the end of a charge resets it.
                    if (newStage > chargeStage) {
                        chargeStage = newStage;
                    }
                }
            } else {
                // KEY RELEASED
                if (isChargingBash) {
                    // Released on the tick right after the press, chargeTicks is still 0, so the
                    // packet carries 0.0.
                    float chargePercent = chargeTicks / 100.0f;
                    PacketDistributor.sendToServer(new BashReleasePacket(chargePercent));

                    isChargingBash = false;
                    chargeTicks = 0;
                    chargeStage = 0;
                    fovMultiplier = 1.0f;
                    cameraShake = 0.0f;
                    mc.options.bobView().set(originalBobView);
                }
            }
            // Force view bobbing while charging
            if (isChargingBash && cameraShake > 0.0f) {
                // Set again on every charging tick with a nonzero shake; the shake is zero on the
                // press tick, so bobbing is first forced on the first held tick.
                mc.options.bobView().set(true);
            }
        } else if (isChargingBash) {
            // Shield was unequipped or dropped while charging
            isChargingBash = false;
            // Losing the shield sends a charge-stop packet rather than a release packet carrying a
            // charge fraction.
            PacketDistributor.sendToServer(new BashChargePacket(false));
            fovMultiplier = 1.0f;
            cameraShake = 0.0f;
            chargeTicks = 0;
            chargeStage = 0;
            mc.options.bobView().set(originalBobView);
        }

        // === WEAPON LUNGE (shieldless) ===
        if (!hasShield && parryKeyDown && !parryKeyWasDown) {
            // Weapon lunge
            handleWeaponParry(mc);
        }

        // Must run after both branches, so the next tick compares against this tick's key state.
        parryKeyWasDown = parryKeyDown;
        updateChargeSound(mc);
    }

    @SubscribeEvent
    public static void onCameraSetup(ViewportEvent.ComputeCameraAngles event) {
        // Counts rendered frames, not game ticks.
        shakeTick++;

        if (isChargingBash && cameraShake > 0.0f) {
            // A new offset is picked on every third frame only and held on the frames between.
            if (shakeTick % 3 == 0) {
                // The two sines run at different rates, so yaw and pitch drift out of step; at
                // full charge the offsets peak near 1.01 degrees of yaw and 0.6 of pitch.
                float newShakeX = (float) Math.sin(shakeTick * 0.3f) * cameraShake * 1.01f;
                float newShakeY = (float) Math.sin(shakeTick * 0.25f) * cameraShake * 0.6f;

                lastAppliedShakeX = newShakeX;
                lastAppliedShakeY = newShakeY;
            }
            // The event's angles come fresh from the player every frame, so the offset is added
            // on each frame and never builds up in the real view direction.
            event.setYaw(event.getYaw() + lastAppliedShakeX);
            event.setPitch(event.getPitch() + lastAppliedShakeY);
        } else {
            // Reset shake cleanly; the next frame's fresh angles carry no offset.
            lastAppliedShakeX = 0.0f;
            lastAppliedShakeY = 0.0f;
            // Restarts the sine phase so the next charge begins from the same point.
            shakeTick = 0;
        }
    }

    private static void updateChargeSound(Minecraft mc) {
        // Uses the partial tick for a reading between ticks; the fraction is 0 when the shield has
        // no cooldown.
        float cooldownPercent = mc.player.getCooldowns().getCooldownPercent(Items.SHIELD, mc.getTimer().getGameTimeDeltaPartialTick(true));

        // Cooldown reset detected → play the configured sound
        if (lastCooldownPercent > 0.0f && cooldownPercent == 0.0f) {
            SoundEvent sound = SoundEvent.createVariableRangeEvent(
                    ResourceLocation.parse(ClientConfig.getParryChargedSound())
            );
            // Volume is 0.7 scaled by the configured multiplier; pitch is picked at random between
            // 0.9 and 1.1.
            mc.player.playSound(sound, (float) (0.7f * ClientConfig.getSoundVolumeMultiplier()), 0.9f + mc.player.getRandom().nextFloat() * 0.2f);
        }

        lastCooldownPercent = cooldownPercent;
    }

    @SubscribeEvent
    public static void onFOVUpdate(ComputeFovModifierEvent event) {
        if (isChargingBash) {
            // Multiplies the modifier already computed, so other FOV effects stay applied under
            // the charge narrowing.
            event.setNewFovModifier(event.getNewFovModifier() * fovMultiplier);
        }
    }

    // === WEAPON PARRY ===
    private static void handleWeaponParry(Minecraft mc) {
        if (clientParryVisualTicks > 0) return;

        // The client's game time travels with the attempt.
        long clientTime = mc.level.getGameTime();

        // Swing the blade for visual feedback
        mc.player.swing(InteractionHand.MAIN_HAND);
        mc.player.playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 0.6f, 1.0f + (mc.player.getRandom().nextFloat() - 0.5f) * 0.2f);

        // Tell server we parried with weapon
        PacketDistributor.sendToServer(new ParryAttemptPacket(clientTime));

        int window = calculateClientParryWindow(mc.player);
        // Two extra ticks keep the pose up a little past the window; a 5-tick window shows the
        // pose for 7 ticks.
        clientParryVisualTicks = window + 2;
        parryPoseTransition = 0.0f;
    }

    private static int calculateClientParryWindow(Player player) {
        if (player.getMainHandItem().getItem() instanceof ShieldItem ||
                player.getOffhandItem().getItem() instanceof ShieldItem) {
            // Holding a shield gives no weapon window; handleWeaponParry is only reached without a
            // shield.
            return 0;
        }

        ItemStack mainHand = player.getMainHandItem();

        if (mainHand.isEmpty()) {
            // An empty main hand gets a one-tick window.
            return 1;
        }

        // The raw attack speed attribute; at speed 0 the division gives infinity and the clamp
        // yields 5.
        float speed = (float) player.getAttributeValue(Attributes.ATTACK_SPEED);

        // At attack speed 4.0 this is 0.3333 + 0.6667 = 1.0 second, 20 ticks, which the clamp
        // below cuts to 5.
        float baseWindow = 0.3333f + 2.6667f / speed;
        int baseTicks = Math.round(baseWindow * 20f);
        baseTicks = Math.max(1, Math.min(5, baseTicks));

        int windowLevel = ModEnchantmentHelper.getParryWindowLevel(mainHand);
        // The enchantment adds at most 2 ticks, and the total is capped at 5 again, so base 4 with
        // level 3 gives 5.
        int bonusTicks = Math.min(windowLevel, 2);

        return Math.min(5, baseTicks + bonusTicks);
    }
}
