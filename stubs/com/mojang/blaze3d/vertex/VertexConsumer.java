// Stand-in for Minecraft's blaze3d (com.mojang.blaze3d): takes vertices: a position in a pose, then the vertex's colour, texture, overlay, light and normal.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    /** Starts a vertex at the position, placed by the pose. */
    VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z);

    /** The colour of the vertex as ARGB. */
    VertexConsumer setColor(int color);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setOverlay(int overlay);

    VertexConsumer setLight(int light);

    VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z);
}
