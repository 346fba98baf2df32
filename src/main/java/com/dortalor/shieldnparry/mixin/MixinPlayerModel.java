/*
 * Bends a player's main arm and its sleeve into a shield-guard pose after the vanilla animation
 * has set the model's angles and offsets. The pose applies to the local player while its parry
 * visual tick counter is positive, or to any player the parry tracker marks as parrying, unless
 * the config disables the third-person pose. The existing animation is shrunk by a factor tied to
 * a transition value, then combined with a fixed guard rotation and turned back into Euler angles.
 * Positions are pulled toward a guard offset in the same way.
 */
package com.dortalor.shieldnparry.mixin;

import com.dortalor.shieldnparry.ClientConfig;
import com.dortalor.shieldnparry.client.ClientModEvents;
import com.dortalor.shieldnparry.client.ClientParryTracker;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.joml.AxisAngle4f;
import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerModel.class)
public abstract class MixinPlayerModel<T extends LivingEntity> {

    /**
     * The share of the vanilla animation that remains at full transition; see animationScale.
     */
    @Unique
    private static final float DAMPEN_FACTOR = 0.25f;

    /**
     * Injected at the tail so it overrides the angles and offsets that setupAnim has just
     * computed.
     */
    @Inject(method = "setupAnim", at = @At("TAIL"))
    private void onSetupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                             float netHeadYaw, float headPitch, CallbackInfo ci) {
        if (!(entity instanceof Player player)) return;

        boolean isLocal = (player == Minecraft.getInstance().player);
        boolean shouldPose = !ClientConfig.disableThirdPersonParryPose() && 
                           (isLocal && ClientModEvents.clientParryVisualTicks > 0 ||
                            ClientParryTracker.isParrying(player.getUUID()));

        if (!shouldPose) return;

        PlayerModel<?> model = (PlayerModel<?>) (Object) this;
        HumanoidArm mainArm = player.getMainArm();
        boolean rightHanded = (mainArm == HumanoidArm.RIGHT);
        ModelPart arm = rightHanded ? model.rightArm : model.leftArm;
        ModelPart sleeve = rightHanded ? model.rightSleeve : model.leftSleeve;

        // Remote players have no local transition value and take the full pose at once; the local
        // value is capped at 1.
        float transition = isLocal ? Math.min(ClientModEvents.parryPoseTransition, 1.0f) : 1.0f;

        parryTransform(arm, rightHanded, transition);
        parryTransform(sleeve, rightHanded, transition);

        // Crouching lowers the arm 2 more units. This is added after the pose, so it is not
        // scaled.
        if (player.isCrouching()) {
            arm.y += 2.0f;
            sleeve.y += 2.0f;
        }
    }

    @Unique
    private void parryTransform(ModelPart part, boolean rightHanded, float transition) {
        float sign = rightHanded ? 1f : -1f;

        Quaternionf guardRot = new Quaternionf()
            .rotateZ((float) Math.toRadians(50 * sign))
            .rotateY((float) Math.toRadians(-25 * sign))
            .rotateX((float) Math.toRadians(-65));

        // Maps transition 0 to 1, which leaves the animation untouched, and transition 1 to
        // DAMPEN_FACTOR; for example, 0.5 gives 0.625.
        float animationScale = 1.0f - transition * (1.0f - DAMPEN_FACTOR);

        // The model's Euler angles are rebuilt as a quaternion in Z, Y, X order and scaled down.
        // The result is then multiplied by the guard rotation, so the guard is applied on top of
        // the shrunk animation.
        Quaternionf currentAnim = new Quaternionf()
            .rotateZ(part.zRot)
            .rotateY(part.yRot)
            .rotateX(part.xRot);

        Quaternionf scaledAnim = scaleQuat(currentAnim, animationScale);
        scaledAnim.mul(guardRot);

        // eulerFromQuat returns the angles ordered z, y, x, which is why the indexes are reversed
        // here.
        float[] euler = eulerFromQuat(scaledAnim);
        part.xRot = euler[2];
        part.yRot = euler[1];
        part.zRot = euler[0];

        float defaultX = rightHanded ? -5.0f : 5.0f;
        float defaultY = 2.0f;
        float defaultZ = 0.0f;

        float desiredX = rightHanded ? -5.1f : 5.1f;
        float desiredY = 2.4f;
        float desiredZ = -0.4f;

        float devX = part.x - defaultX;
        float devY = part.y - defaultY;
        float devZ = part.z - defaultZ;

        // Each axis keeps a scaled share of its deviation from the default offset and then shifts
        // by the guard offset. For example, a right hand with x at -3 and scale 0.25 gives -5 +
        // 0.5 - 0.1 = -4.6.
        part.x = (defaultX + devX * animationScale) + (desiredX - defaultX);
        part.y = (defaultY + devY * animationScale) + (desiredY - defaultY);
        part.z = (defaultZ + devZ * animationScale) + (desiredZ - defaultZ);
    }

    @Unique
    private Quaternionf scaleQuat(Quaternionf q, float scale) {
        // Scales the rotation angle around the same axis; for example, 80 degrees at scale 0.25
        // becomes 20 degrees, and scale 0 yields the identity.
        AxisAngle4f axisAngle = new AxisAngle4f(q);
        float angle = axisAngle.angle * scale;
        return new Quaternionf(new AxisAngle4f(angle, axisAngle.x, axisAngle.y, axisAngle.z));
    }

    @Unique
    private float[] eulerFromQuat(Quaternionf q) {
        float x = q.x(), y = q.y(), z = q.z(), w = q.w();

        float sinr_cosp = 2f * (w * x + y * z);
        float cosr_cosp = 1f - 2f * (x * x + y * y);
        float xRot = (float) Math.atan2(sinr_cosp, cosr_cosp);

        float sinp = 2f * (w * y - z * x);
        float yRot;
        // Rounding can push sinp just past ±1, where asin would return NaN, so the pitch is
        // clamped to ±90 degrees.
        if (Math.abs(sinp) >= 1f)
            yRot = (float) Math.copySign(Math.PI / 2f, sinp);
        else
            yRot = (float) Math.asin(sinp);

        float siny_cosp = 2f * (w * z + x * y);
        float cosy_cosp = 1f - 2f * (y * y + z * z);
        float zRot = (float) Math.atan2(siny_cosp, cosy_cosp);

        return new float[]{zRot, yRot, xRot};
    }
}
