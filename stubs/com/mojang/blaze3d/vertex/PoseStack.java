// Stand-in for Minecraft's blaze3d (com.mojang.blaze3d): the stack of poses a renderer draws in; here a pose is a translation.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    /** Where drawing is placed: an offset from the origin, in blocks. */
    public record Pose(float x, float y, float z) {
    }

    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(0F, 0F, 0F));
    }

    /** Moves the current pose by the offset. */
    public void translate(float x, float y, float z) {
        Pose pose = poses.pop();
        poses.push(new Pose(pose.x() + x, pose.y() + y, pose.z() + z));
    }

    /** Saves the current pose, to be restored by popPose. */
    public void pushPose() {
        poses.push(poses.peek());
    }

    public void popPose() {
        if (poses.size() == 1) {
            throw new IllegalStateException("popPose without a pushPose");
        }
        poses.pop();
    }

    public Pose last() {
        return poses.peek();
    }
}
