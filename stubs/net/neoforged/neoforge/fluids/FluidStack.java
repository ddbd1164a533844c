// Stand-in for NeoForge: an amount of a fluid, in millibuckets.
package net.neoforged.neoforge.fluids;

/**
 * Unlike NeoForge's FluidStack, this one holds only an amount and no fluid.
 */
public class FluidStack {
    private final int amount;

    public FluidStack(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
