// Stand-in for Minecraft 1.21.1's PlayerModel: the arms and sleeves, which setupAnim puts back to the
// rest pose each frame (as HumanoidModel/PlayerModel do) before any mixin changes them.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> {
    public final ModelPart rightArm = new ModelPart();
    public final ModelPart leftArm = new ModelPart();
    public final ModelPart rightSleeve = new ModelPart();
    public final ModelPart leftSleeve = new ModelPart();

    public PlayerModel() {
        rest();
    }

    /**
     * Ignores all arguments and only restores the rest pose, where the real setupAnim animates
     * from them.
     */
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        rest();
    }

    private void rest() {
        pose(rightArm, -5.0F);
        pose(leftArm, 5.0F);
        rightSleeve.copyFrom(rightArm);
        leftSleeve.copyFrom(leftArm);
    }

    private static void pose(ModelPart arm, float x) {
        arm.x = x;
        arm.y = 2.0F;
        arm.z = 0.0F;
        arm.xRot = 0.0F;
        arm.yRot = 0.0F;
        arm.zRot = 0.0F;
    }
}
