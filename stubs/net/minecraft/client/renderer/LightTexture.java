// Stand-in for Minecraft (net.minecraft): the packed light values.
package net.minecraft.client.renderer;

public final class LightTexture {
    /** Block and sky light both at 15. */
    public static final int FULL_BRIGHT = 0xF000F0;

    private LightTexture() {
    }
}
