/*
 * Registers the lycanthrope villager entity type on the mod bus and gives it the vanilla villager
 * attributes. TYPE is assigned inside the entity-type registration callback. It must be set before
 * the attribute event runs, because attributes() reads it.
 */
package co.ralsaren.lycan;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

@EventBusSubscriber(modid = "vco_hunter_patrols", bus = EventBusSubscriber.Bus.MOD)
public final class LycanRegistry {
    public static final String ID = "vco_hunter_patrols:lycanthrope_villager";
    public static EntityType<LycanthropeVillager> TYPE;

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        event.register(Registries.ENTITY_TYPE, helper -> {
            // Uses a villager-sized box of 0.6 by 1.95 and is built with the same ID string that
            // is registered below.
            TYPE = EntityType.Builder.of(LycanthropeVillager::new, MobCategory.MISC)
                    .sized(0.6F, 1.95F)
                    .clientTrackingRange(10)
                    .updateInterval(3)
                    .build(ID);
            helper.register(ResourceLocation.parse(ID), TYPE);
        });
    }

    @SubscribeEvent
    public static void attributes(EntityAttributeCreationEvent event) {
        // Reuses the vanilla villager attribute builder, so this type has no extra attributes.
        event.put(TYPE, Villager.createAttributes().build());
    }
}
