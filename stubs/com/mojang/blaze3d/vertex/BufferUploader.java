// Stand-in for Minecraft's blaze3d (com.mojang.blaze3d): draws meshes; here it records each draw with the shader colour it was made with.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.systems.RenderSystem;

public final class BufferUploader {
    /** A mesh drawn and the shader colour (red, green, blue, alpha) at that moment. */
    public record Draw(MeshData mesh, float[] color) {
    }

    private static final List<Draw> draws = new ArrayList<>();

    private BufferUploader() {
    }

    public static void drawWithShader(MeshData mesh) {
        draws.add(new Draw(mesh, RenderSystem.getShaderColor().clone()));
    }

    /** The draws made since the last clear, oldest first. */
    public static List<Draw> draws() {
        return List.copyOf(draws);
    }

    public static void clearDraws() {
        draws.clear();
    }
}
