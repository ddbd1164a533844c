/*
 * Makes an item whose use lasts 400 ticks and shows the blocking animation. When the use finishes
 * or is released, the item hands control to HolyGarlicProcess, which either turns one garlic into
 * holy garlic or drops the pending altar record. Rarity is always forced to uncommon, whatever
 * properties are passed in.
 */
package co.ralsaren.items;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * Golden garlic that turns into holy garlic when held in use next to a cleansing altar.
 */
public class GoldenGarlicItem extends Item {
    public GoldenGarlicItem(Properties properties) {
        super(properties.rarity(Rarity.UNCOMMON));
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // Ticks the player must keep holding use before finishUsingItem runs, which is twenty
        // seconds at 20 ticks per second.
        return 400;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BLOCK;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // The cast is needed because finishUse works on plain Objects. It returns either the
        // unchanged stack or a new holy garlic stack.
        return (ItemStack) HolyGarlicProcess.finishUse(stack, level, entity);
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        HolyGarlicProcess.releaseUse(stack, level, entity, timeLeft);
    }
}
