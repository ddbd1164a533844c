// Stand-in for Vampirism: an item that holds blood up to its capacity (the blood bottle, the blood container), offering NeoForge's fluid capability.
package de.teamlapen.vampirism.items;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

public class BloodContainerItem extends Item {
    /** The blood a stack holds, in millibuckets. */
    public static final DataComponentType<Integer> BLOOD = DataComponentType.<Integer>builder().build();

    private final int capacity;

    public BloodContainerItem(Properties properties, int capacity) {
        super(properties);
        this.capacity = capacity;
    }

    /** A stack of this item holding that much blood, at most its capacity. */
    public ItemStack withBlood(int amount) {
        ItemStack stack = new ItemStack(this);
        stack.set(BLOOD, Math.max(0, Math.min(capacity, amount)));
        return stack;
    }

    /** Lets these items offer their tank through the fluid capability. */
    public static void registerCapability(BloodContainerItem... items) {
        Capabilities.FluidHandler.ITEM.registerItems((stack, context) -> {
            BloodContainerItem item = (BloodContainerItem) stack.getItem();
            Integer blood = stack.get(BLOOD);
            return new IFluidHandlerItem() {
                @Override
                public int getTanks() {
                    return 1;
                }

                @Override
                public FluidStack getFluidInTank(int tank) {
                    return new FluidStack(blood == null ? 0 : blood);
                }

                @Override
                public int getTankCapacity(int tank) {
                    return item.capacity;
                }
            };
        }, items);
    }
}
