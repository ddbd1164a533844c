// Stand-in for Minecraft (net.minecraft): the vanilla fluids.
package net.minecraft.world.level.material;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid(true);
    public static final Fluid WATER = new Fluid(false);
    public static final Fluid LAVA = new Fluid(false);

    private Fluids() {
    }
}
