// Stand-in for NeoForge: the fluid tanks of an item stack.
package net.neoforged.neoforge.fluids.capability;

import net.neoforged.neoforge.fluids.FluidStack;

/**
 * This interface only reads tanks. NeoForge's also fills, drains and returns the container.
 */
public interface IFluidHandlerItem {
    int getTanks();

    /** What the tank holds (an empty stack when nothing). */
    FluidStack getFluidInTank(int tank);

    int getTankCapacity(int tank);
}
