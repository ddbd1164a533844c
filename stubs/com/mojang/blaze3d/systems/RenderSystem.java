// Stand-in for Minecraft's blaze3d (com.mojang.blaze3d): the render state, here the shader colour that draws are tinted with.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static final float[] shaderColor = {1F, 1F, 1F, 1F};

    private RenderSystem() {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    /** The current colour itself (red, green, blue, alpha), not a copy. */
    public static float[] getShaderColor() {
        return shaderColor;
    }
}
