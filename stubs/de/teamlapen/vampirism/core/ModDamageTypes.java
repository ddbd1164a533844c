// Stand-in for Vampirism: the keys of the mod's damage types this mod names.
package de.teamlapen.vampirism.core;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class ModDamageTypes {
    /** The blow of a stake that kills a weakened vampire. */
    public static final ResourceKey<DamageType> STAKE = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("vampirism", "stake"));

    private ModDamageTypes() {
    }
}
