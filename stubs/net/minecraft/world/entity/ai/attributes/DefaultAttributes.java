// Stand-in for Minecraft (net.minecraft): each living entity type's attributes, filled through EntityAttributeCreationEvent.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

public final class DefaultAttributes {
    /** What the loader's EntityAttributeCreationEvent put. */
    public static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>();
    /** The game's own types. */
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> VANILLA = Map.of(
            EntityType.PLAYER, Player.createAttributes().build(),
            EntityType.VILLAGER, Villager.createAttributes().build());

    private DefaultAttributes() {
    }

    /** A type with no supplier of its own has the attributes every living entity has. */
    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = SUPPLIERS.getOrDefault(type, VANILLA.get(type));
        // Here an unknown type gets living attributes; the game gives null.
        return supplier != null ? supplier : LivingEntity.createLivingAttributes().build();
    }
}
