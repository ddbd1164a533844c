// Stand-in for Minecraft (net.minecraft): gives a renderer the buffer for each render type; the BufferSource keeps what is drawn into it.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /** One buffer a render type, each keeping the vertices it is given. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            // Never drawn or emptied, unlike Minecraft's, which endBatch draws and clears.
            return buffers.computeIfAbsent(renderType, type -> new BufferBuilder());
        }

        /** Every vertex drawn, by render type in the order the types were first asked for. */
        public List<BufferBuilder.Vertex> vertices() {
            List<BufferBuilder.Vertex> all = new ArrayList<>();
            buffers.values().forEach(buffer -> all.addAll(buffer.vertices()));
            return all;
        }
    }
}
