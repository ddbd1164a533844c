// Stand-in for Vampirism: the mod's effects this mod names, registered as the game registers effects.
package de.teamlapen.vampirism.core;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class ModEffects {
    /** Carried by a hunter raid captain; brought to a village it starts a hunter capture. */
    public static final DeferredHolder<MobEffect, MobEffect> BAD_OMEN_HUNTER = register("bad_omen_hunter", MobEffectCategory.NEUTRAL, 0x0A2A6A);
    /** Carried by a vampire raid captain; brought to a village it starts a vampire capture. */
    public static final DeferredHolder<MobEffect, MobEffect> BAD_OMEN_VAMPIRE = register("bad_omen_vampire", MobEffectCategory.NEUTRAL, 0x5A0A2A);
    /** Garlic poisoning, harmful to vampires. */
    public static final DeferredHolder<MobEffect, MobEffect> GARLIC = register("garlic", MobEffectCategory.HARMFUL, 0xFFFFFF);

    private ModEffects() {
    }

    /**
     * Registers at class load straight into the registry, unlike Vampirism, which uses a
     * DeferredRegister.
     */
    private static DeferredHolder<MobEffect, MobEffect> register(String name, MobEffectCategory category, int color) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("vampirism", name);
        Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, id, new MobEffect(category, color) {
        });
        return DeferredHolder.create(ResourceKey.create(Registries.MOB_EFFECT, id));
    }
}
