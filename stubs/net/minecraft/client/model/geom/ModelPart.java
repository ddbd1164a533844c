// Stand-in for Minecraft (net.minecraft): a part of an entity model, placed at its pivot (in model pixels); the stand-in models are at rest, so parts do not turn.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;

public final class ModelPart {
    public float x;
    public float y;
    public float z;

    public ModelPart(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Moves the pose to the part's pivot, so what is drawn next follows the part. */
    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16F, y / 16F, z / 16F);
    }
}
