// Stand-in for Minecraft's blaze3d (com.mojang.blaze3d): a buffer that keeps the vertices it is given, in order.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    /** One vertex as it was given: its position (in blocks, after the pose) and what was set on it. */
    public static final class Vertex {
        public final float x;
        public final float y;
        public final float z;
        public int color;
        public float u;
        public float v;
        public int overlay;
        public int light;
        public float normalX;
        public float normalY;
        public float normalZ;

        Vertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    private final List<Vertex> vertices = new ArrayList<>();

    /** The vertices given so far, oldest first. */
    public List<Vertex> vertices() {
        return Collections.unmodifiableList(vertices);
    }

    private Vertex current() {
        if (vertices.isEmpty()) {
            throw new IllegalStateException("No vertex was started");
        }
        return vertices.getLast();
    }

    @Override
    public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        // The pose is only added as an offset. Minecraft multiplies the position by the pose's
        // matrix, so rotation and scale apply there.
        vertices.add(new Vertex(pose.x() + x, pose.y() + y, pose.z() + z));
        return this;
    }

    @Override
    public VertexConsumer setColor(int color) {
        current().color = color;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        current().u = u;
        current().v = v;
        return this;
    }

    @Override
    public VertexConsumer setOverlay(int overlay) {
        current().overlay = overlay;
        return this;
    }

    @Override
    public VertexConsumer setLight(int light) {
        current().light = light;
        return this;
    }

    /** A pose that only moves leaves the normal as it is. */
    @Override
    public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vertex vertex = current();
        vertex.normalX = x;
        vertex.normalY = y;
        vertex.normalZ = z;
        return this;
    }
}
