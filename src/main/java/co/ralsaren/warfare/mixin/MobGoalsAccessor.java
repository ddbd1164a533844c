/*
 * A Mixin accessor that exposes a Mob's target goal selector so other code can read it.
 */
package co.ralsaren.warfare.mixin;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = Mob.class, remap = false)
public interface MobGoalsAccessor {
    /**
     * Because remap is false, this name must match the field name at runtime exactly.
     */
    @Accessor("targetSelector")
    GoalSelector vco$targets();
}
