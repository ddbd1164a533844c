// Stand-in for Vampirism: the advanced vampire hunter, a stronger hunter armed with a crossbow or an axe that wears a supporter's name and skin.
package de.teamlapen.vampirism.entity.hunter;

import de.teamlapen.vampirism.api.VReference;
import de.teamlapen.vampirism.api.entity.factions.IFaction;
import de.teamlapen.vampirism.core.ModItems;
import de.teamlapen.vampirism.entity.AdvancedFactionMob;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class AdvancedHunterEntity extends AdvancedFactionMob {
    private static final EntityDataAccessor<String> NAME = SynchedEntityData.defineId(AdvancedHunterEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> TEXTURE = SynchedEntityData.defineId(AdvancedHunterEntity.class, EntityDataSerializers.STRING);

    public AdvancedHunterEntity(EntityType<? extends AdvancedHunterEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // These are fixed numbers, whereas Vampirism takes its mobs' values from its balance
        // settings.
        return LivingEntity.createLivingAttributes().add(Attributes.MAX_HEALTH, 40.0).add(Attributes.ATTACK_DAMAGE, 5.0).add(Attributes.ARMOR, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3);
    }

    /** Armed at its spawn setup, at random with a crossbow or an axe, then dressed as every advanced mob. */
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData spawnGroupData) {
        setItemSlot(EquipmentSlot.MAINHAND, (getRandom().nextBoolean() ? ModItems.ENHANCED_TECH_CROSSBOW.get() : ModItems.HUNTER_AXE_ULTIMATE.get()).getDefaultInstance());
        return super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
    }

    @Override
    protected EntityDataAccessor<String> nameData() {
        return NAME;
    }

    @Override
    protected EntityDataAccessor<String> textureData() {
        return TEXTURE;
    }

    @Override
    public IFaction<?> getFaction() {
        return VReference.HUNTER_FACTION;
    }
}
