// Stand-in for Minecraft (net.minecraft): a mob with goals, navigation, a target, a home area, persistence and spawn setup.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
    private static final float DEFAULT_EQUIPMENT_DROP_CHANCE = 0.085F;

    protected final GoalSelector goalSelector;
    protected final GoalSelector targetSelector;
    private final PathNavigation navigation;
    private final Sensing sensing;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private LivingEntity target;
    private boolean persistenceRequired;
    private BlockPos restrictCenter;
    private float restrictRadius = -1.0F;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.goalSelector = new GoalSelector();
        this.targetSelector = new GoalSelector();
        this.navigation = new PathNavigation(this);
        this.sensing = new Sensing(this);
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public Sensing getSensing() {
        return sensing;
    }

    /** A tick, then on the server the target goals, the other goals and the navigation. */
    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide() && !isRemoved() && !isDeadOrDying()) {
            targetSelector.tick();
            goalSelector.tick();
            navigation.tick();
        }
    }

    public LivingEntity getTarget() {
        return target;
    }

    /** Posts LivingChangeTargetEvent; unless it is cancelled, the target becomes the one the listeners leave in it. */
    public void setTarget(LivingEntity target) {
        LivingChangeTargetEvent event = NeoForge.EVENT_BUS.post(new LivingChangeTargetEvent(this, target));
        if (!event.isCanceled()) {
            this.target = event.getNewAboutToBeSetTarget();
        }
    }

    /** Keeps the mob's home area: the radius around the centre it should stay within. */
    public void restrictTo(BlockPos center, int radius) {
        this.restrictCenter = center;
        this.restrictRadius = radius;
    }

    /** The chance, 0 to 1, that the item in the slot drops when the mob dies. */
    public void setDropChance(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    @Override
    protected void dropEquipment() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            if (!stack.isEmpty() && random.nextFloat() < dropChances.getOrDefault(slot, DEFAULT_EQUIPMENT_DROP_CHANCE)) {
                spawnAtLocation(stack);
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    public void setPersistenceRequired() {
        this.persistenceRequired = true;
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    /** The spawn setup the game runs once for a new mob; it hands the group data on. */
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData spawnGroupData) {
        // The game also rolls left-handedness and a random follow-range bonus here; this stub only
        // hands the data back.
        return spawnGroupData;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        ListTag hands = new ListTag();
        ListTag armor = new ListTag();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            (slot.ordinal() < 2 ? hands : armor).add(stack.isEmpty() ? new CompoundTag() : stack.save());
        }
        tag.put("HandItems", hands);
        tag.put("ArmorItems", armor);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        persistenceRequired = tag.getBoolean("PersistenceRequired");
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ListTag items = tag.getList(slot.ordinal() < 2 ? "HandItems" : "ArmorItems", Tag.TAG_COMPOUND);
            if (slot.getIndex() < items.size()) {
                setItemSlot(slot, ItemStack.parseOptional((CompoundTag) items.get(slot.getIndex())));
            }
        }
    }
}
