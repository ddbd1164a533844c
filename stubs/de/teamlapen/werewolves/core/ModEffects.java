// Stand-in for Werewolves: the mod's effects this mod names, registered as the game registers effects.
package de.teamlapen.werewolves.core;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class ModEffects {
    public static final Holder<MobEffect> BAD_OMEN_WEREWOLF = register("bad_omen_werewolf", MobEffectCategory.NEUTRAL, 0x0B2B1A);
    /** The werewolf infection a villager can carry. */
    public static final Holder<MobEffect> LUPUS_SANGUINEM = register("lupus_sanguinem", MobEffectCategory.HARMFUL, 0x6A0A0A);
    /** Found by its registry name (werewolves:aconite) by the totem's protection against werewolves. */
    public static final Holder<MobEffect> ACONITE = register("aconite", MobEffectCategory.HARMFUL, 0x5A3D8A);

    private ModEffects() {
    }

    private static Holder<MobEffect> register(String name, MobEffectCategory category, int color) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, ResourceLocation.fromNamespaceAndPath("werewolves", name), new MobEffect(category, color) {
        });
    }
}
