// Stand-in for Minecraft (net.minecraft): a villager.
package net.minecraft.world.entity.npc;

import de.teamlapen.werewolves.api.entities.werewolf.IVillagerTransformable;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager implements IVillagerTransformable {
    /** Werewolves' side of a villager (the real game gets it from a Werewolves mixin). */
    private boolean werewolfFaction;

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // The game's villager also has follow range 48.
        return createLivingAttributes().add(Attributes.MOVEMENT_SPEED, 0.5);
    }

    @Override
    public void setWerewolfFaction(boolean werewolfFaction) {
        this.werewolfFaction = werewolfFaction;
    }
}
