// Stand-in for Vampirism: a villager turned vampire, which counts as one of the vampire faction.
package de.teamlapen.vampirism.entity.converted;

import de.teamlapen.vampirism.api.VReference;
import de.teamlapen.vampirism.api.entity.factions.IFaction;
import de.teamlapen.vampirism.api.entity.factions.IFactionEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;

public class ConvertedVillagerEntity extends Villager implements IFactionEntity {
    public ConvertedVillagerEntity(EntityType<? extends ConvertedVillagerEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public IFaction<?> getFaction() {
        return VReference.VAMPIRE_FACTION;
    }
}
