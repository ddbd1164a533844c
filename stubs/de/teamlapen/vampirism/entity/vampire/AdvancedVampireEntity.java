// Stand-in for Vampirism: the advanced vampire, a stronger vampire that wears a supporter's name and skin.
package de.teamlapen.vampirism.entity.vampire;

import java.util.List;

import de.teamlapen.vampirism.api.VReference;
import de.teamlapen.vampirism.api.entity.factions.IFaction;
import de.teamlapen.vampirism.entity.VillageCaptureMob;
import de.teamlapen.vampirism.util.SupporterManager;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class AdvancedVampireEntity extends VillageCaptureMob {
    /** The looks an advanced vampire can have. */
    public static final int TYPES = 4;
    private static final EntityDataAccessor<Integer> TYPE = SynchedEntityData.defineId(AdvancedVampireEntity.class, EntityDataSerializers.INT);
    /** The supporter name it wears, "none" until its spawn setup picks one. */
    private static final EntityDataAccessor<String> NAME = SynchedEntityData.defineId(AdvancedVampireEntity.class, EntityDataSerializers.STRING);
    /** The supporter skin it wears, "none" until its spawn setup picks one. */
    private static final EntityDataAccessor<String> TEXTURE = SynchedEntityData.defineId(AdvancedVampireEntity.class, EntityDataSerializers.STRING);

    public AdvancedVampireEntity(EntityType<? extends AdvancedVampireEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.MAX_HEALTH, 40.0).add(Attributes.ATTACK_DAMAGE, 6.0).add(Attributes.ARMOR, 2.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(TYPE, 0).define(NAME, "none").define(TEXTURE, "none");
    }

    @Override
    public IFaction<?> getFaction() {
        return VReference.VAMPIRE_FACTION;
    }

    /** Picks its looks, and the name and skin of a random vampire supporter when there are any. */
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData spawnGroupData) {
        getEntityData().set(TYPE, getRandom().nextInt(TYPES));
        List<SupporterManager.Supporter> supporters = SupporterManager.getSupporter()
                .filter(supporter -> VReference.VAMPIRE_FACTION_ID.equals(supporter.faction())).toList();
        if (!supporters.isEmpty()) {
            SupporterManager.Supporter supporter = supporters.get(getRandom().nextInt(supporters.size()));
            getEntityData().set(NAME, supporter.name());
            getEntityData().set(TEXTURE, supporter.texture());
        }
        return super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("type", getEntityData().get(TYPE));
        tag.putString("name", getEntityData().get(NAME));
        tag.putString("texture", getEntityData().get(TEXTURE));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("type")) {
            getEntityData().set(TYPE, tag.getInt("type"));
        }
        if (tag.contains("name")) {
            getEntityData().set(NAME, tag.getString("name"));
        }
        if (tag.contains("texture")) {
            getEntityData().set(TEXTURE, tag.getString("texture"));
        }
    }
}
