// Stand-in for Minecraft (net.minecraft): renders the client's level; here only the sky, as a sequence of mesh draws.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.MeshData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public class LevelRenderer {
    private final Minecraft minecraft;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Draws the sky, the sun, the moon and the stars, in that order; nothing without a level. */
    public void renderSky(float partialTick) {
        ClientLevel level = minecraft.level;
        if (level == null) {
            return;
        }
        // Fixed meshes; Minecraft's sky follows the time of day and the weather.
        BufferUploader.drawWithShader(new MeshData("sky"));
        BufferUploader.drawWithShader(new MeshData("sun"));
        BufferUploader.drawWithShader(new MeshData("moon"));
        BufferUploader.drawWithShader(new MeshData("stars"));
    }
}
