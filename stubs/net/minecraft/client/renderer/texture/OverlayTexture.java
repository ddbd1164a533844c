// Stand-in for Minecraft (net.minecraft): the overlay a vertex is drawn with (the red hurt tint or the white flash).
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** The overlay coordinates without tint (u 0, v 10), packed as u | v << 16. */
    public static final int NO_OVERLAY = 10 << 16;
}
