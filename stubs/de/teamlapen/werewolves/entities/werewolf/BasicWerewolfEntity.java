// Stand-in for Werewolves: the basic werewolf mob, in its beast or survivalist form.
package de.teamlapen.werewolves.entities.werewolf;

import de.teamlapen.vampirism.api.entity.factions.IFaction;
import de.teamlapen.vampirism.entity.VillageCaptureMob;
import de.teamlapen.werewolves.api.WReference;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public abstract class BasicWerewolfEntity extends VillageCaptureMob {
    protected BasicWerewolfEntity(EntityType<? extends BasicWerewolfEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.MAX_HEALTH, 30.0).add(Attributes.ATTACK_DAMAGE, 4.0).add(Attributes.ARMOR, 2.0)
                .add(Attributes.MOVEMENT_SPEED, 0.35);
    }

    @Override
    public IFaction<?> getFaction() {
        return WReference.WEREWOLF_FACTION;
    }

    public static class Beast extends BasicWerewolfEntity {
        public Beast(EntityType<? extends Beast> type, Level level) {
            super(type, level);
        }
    }

    public static class Survivalist extends BasicWerewolfEntity {
        public Survivalist(EntityType<? extends Survivalist> type, Level level) {
            super(type, level);
        }
    }
}
