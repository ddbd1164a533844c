/*
 * Renders a lycanthrope villager through the client's entity render dispatcher into a fresh buffer
 * source and checks the vertices it collects. A visible lycan yields two eye shapes in two
 * colours, all at the passed light and with normal Z of -1, while an invisible one yields no
 * vertices.
 */
package co.ralsaren.lycan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.ralsaren.TestWorld;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.server.level.ServerLevel;

class LycanEyesTest {
    /**
     * Packed light handed to the renderer; every eye vertex must carry exactly this value.
     */
    private static final int LIGHT = 0xF000F0;

    /**
     * Passes zero for yaw and partial tick and a new, untouched pose stack; the result is every
     * vertex the buffer source gathered.
     */
    private static List<BufferBuilder.Vertex> render(LycanthropeVillager lycan) {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(lycan).render(lycan, 0F, 0F, new PoseStack(), buffers, LIGHT);
        return buffers.vertices();
    }

    @Test
    void aVisibleLycanGetsTwoGlowingEyesAndAnInvisibleOneNone() {
        ServerLevel level = TestWorld.start().overworld();
        LycanthropeVillager lycan = LycanRegistry.TYPE.create(level);

        List<BufferBuilder.Vertex> eyes = render(lycan);
        // Two eyes, each an iris quad and a pupil quad in front of it.
        assertEquals(16, eyes.size());
        // Eight vertices per colour: two eyes, each with one four-vertex quad in this colour.
        assertEquals(8, eyes.stream().filter(vertex -> vertex.color == 0xFFFFD52B).count());
        assertEquals(8, eyes.stream().filter(vertex -> vertex.color == 0xFF352900).count());
        assertTrue(eyes.stream().allMatch(vertex -> vertex.light == LIGHT && vertex.normalZ == -1F));

        lycan.setInvisible(true);
        // The same entity, now invisible, must emit nothing at all rather than hidden eyes.
        assertEquals(List.of(), render(lycan));
    }
}
