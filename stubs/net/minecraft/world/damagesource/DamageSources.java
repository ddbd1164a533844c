// Stand-in for Minecraft (net.minecraft): a level's factory of damage sources, each bound to its damage type.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

public class DamageSources {
    /** Burning, with no entity responsible. */
    public DamageSource onFire() {
        return new DamageSource(type(DamageTypes.ON_FIRE));
    }

    /** The kill command's hit, with no entity responsible. */
    public DamageSource genericKill() {
        return new DamageSource(type(DamageTypes.GENERIC_KILL));
    }

    private static Holder<DamageType> type(ResourceKey<DamageType> key) {
        // Vanilla msgIds differ (onFire, not on_fire).
        return new Holder.Reference<>(key, new DamageType(key.location().getPath()));
    }
}
