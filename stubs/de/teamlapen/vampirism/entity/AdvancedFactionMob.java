// Stand-in for Vampirism: what the advanced hunter and the advanced vampire share: stronger faction mobs that wear a supporter's name and skin.
package de.teamlapen.vampirism.entity;

import java.util.List;

import de.teamlapen.vampirism.util.SupporterManager;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class AdvancedFactionMob extends VillageCaptureMob {
    /** The looks an advanced mob can have. */
    public static final int TYPES = 4;
    private static final EntityDataAccessor<Integer> TYPE = SynchedEntityData.defineId(AdvancedFactionMob.class, EntityDataSerializers.INT);

    protected AdvancedFactionMob(EntityType<? extends AdvancedFactionMob> type, Level level) {
        super(type, level);
    }

    /** The synced supporter name, declared by each kind as its NAME, "none" until its spawn setup picks one. */
    protected abstract EntityDataAccessor<String> nameData();

    /** The synced supporter skin, declared by each kind as its TEXTURE, "none" until its spawn setup picks one. */
    protected abstract EntityDataAccessor<String> textureData();

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(TYPE, 0).define(nameData(), "none").define(textureData(), "none");
    }

    /** Picks its looks, and the name and skin of a random supporter of its faction when there are any. */
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData spawnGroupData) {
        getEntityData().set(TYPE, getRandom().nextInt(TYPES));
        List<SupporterManager.Supporter> supporters = SupporterManager.getSupporter()
                .filter(supporter -> getFaction().getID().equals(supporter.faction())).toList();
        if (!supporters.isEmpty()) {
            SupporterManager.Supporter supporter = supporters.get(getRandom().nextInt(supporters.size()));
            getEntityData().set(nameData(), supporter.name());
            getEntityData().set(textureData(), supporter.texture());
        }
        return super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("type", getEntityData().get(TYPE));
        tag.putString("name", getEntityData().get(nameData()));
        tag.putString("texture", getEntityData().get(textureData()));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("type")) {
            getEntityData().set(TYPE, tag.getInt("type"));
        }
        if (tag.contains("name")) {
            getEntityData().set(nameData(), tag.getString("name"));
        }
        if (tag.contains("texture")) {
            getEntityData().set(textureData(), tag.getString("texture"));
        }
    }
}
