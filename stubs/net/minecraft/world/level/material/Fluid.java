// Stand-in for Minecraft (net.minecraft): a kind of fluid (none, water).
package net.minecraft.world.level.material;

public class Fluid {
    private final boolean empty;
    private final FluidState defaultFluidState;

    public Fluid(boolean empty) {
        this.empty = empty;
        this.defaultFluidState = new FluidState(this);
    }

    public FluidState defaultFluidState() {
        return defaultFluidState;
    }

    protected boolean isEmpty() {
        return empty;
    }
}
