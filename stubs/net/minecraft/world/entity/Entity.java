// Stand-in for Minecraft (net.minecraft): an entity in a level, with position, id, name, persistent data and save/load.
package net.minecraft.world.entity;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.extensions.IEntityExtension;

/**
 * Keeps an entity's position, movement, rotation, flags, tags and names in plain fields, ticks
 * only its age and fire, and writes and reads them as NBT.
 */
public abstract class Entity implements IEntityExtension {
    private final EntityType<?> type;
    private Level level;
    protected final RandomSource random;
    private UUID uuid;
    private double x;
    private double y;
    private double z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private boolean onGround;
    private boolean noGravity;
    private boolean hasGlowingTag;
    private boolean invisible;
    private int remainingFireTicks;
    private final Set<String> tags = new LinkedHashSet<>();
    protected final SynchedEntityData entityData;
    public int tickCount;
    private boolean removed;
    private boolean addedToLevel;
    private CompoundTag persistentData;
    private Component customName;
    private boolean customNameVisible;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.random = RandomSource.create(level.random.nextLong());
        this.uuid = UUID.randomUUID();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    /** Each class defines the synced values its entities carry. */
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public RandomSource getRandom() {
        return random;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    /** The name the scoreboard knows the entity by: its UUID (players use their name). */
    public String getScoreboardName() {
        return getStringUUID();
    }

    /** The server of the entity's level, or null on a client. */
    public MinecraftServer getServer() {
        return level instanceof ServerLevel serverLevel ? serverLevel.getServer() : null;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        setPosRaw(x, y, z);
    }

    /** Writes the position; every position change goes through here. */
    public void setPosRaw(double x, double y, double z) {
        // Only the three fields change here, unlike the game, which also updates the entity's
        // block and chunk position and tells the level it moved.
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    /**
     * Moves by the vector, with no collisions. Afterwards the entity is on the ground when it did not rise
     * and stands on the top of a solid block.
     */
    public void move(MoverType type, Vec3 movement) {
        // There is no collision here, unlike the game, which clips the movement against blocks and
        // other entities; onGround is only inferred from the block just below the feet.
        setPos(x + movement.x, y + movement.y, z + movement.z);
        BlockPos below = BlockPos.containing(x, y - 1.0E-5, z);
        onGround = movement.y <= 0.0 && y - below.getY() <= 1.0 + 1.0E-5 && level.getBlockState(below).isSolid();
    }

    public boolean onGround() {
        return onGround;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    /** Adds to the entity's movement. */
    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
    }

    /** Two entities that overlap push each other apart sideways, the closer the harder. */
    public void push(Entity other) {
        if (isPassenger() || other.isPassenger()) {
            return;
        }
        double dx = other.x - x;
        double dz = other.z - z;
        double distance = Math.max(Math.abs(dx), Math.abs(dz));
        if (distance >= 0.01) {
            distance = Math.sqrt(distance);
            dx /= distance;
            dz /= distance;
            double strength = Math.min(1.0, 1.0 / distance) * 0.05;
            dx *= strength;
            dz *= strength;
            push(-dx, 0.0, -dz);
            other.push(dx, 0.0, dz);
        }
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public double distanceToSqr(double ox, double oy, double oz) {
        double dx = x - ox;
        double dy = y - oy;
        double dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.x, other.y, other.z);
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    /** Nothing rides anything in the stand-in world. */
    public boolean isPassenger() {
        return false;
    }

    public boolean isInWaterOrBubble() {
        // Looks only at the fluid in the block at the feet when called, unlike the game, which
        // uses the water contact of the whole bounding box recorded during the tick.
        return level.getFluidState(blockPosition()).is(Fluids.WATER);
    }

    public boolean isInLava() {
        return level.getFluidState(blockPosition()).is(Fluids.LAVA);
    }

    public void setGlowingTag(boolean glowing) {
        this.hasGlowingTag = glowing;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    /** Sets the entity burning for at least that long. */
    public void igniteForSeconds(float seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20.0F));
    }

    public Set<String> getTags() {
        return tags;
    }

    /** Drops the stack as an item entity at the entity's feet; nothing for an empty stack. */
    public ItemEntity spawnAtLocation(ItemStack stack) {
        if (stack.isEmpty() || level.isClientSide()) {
            return null;
        }
        // The item gets no pick-up delay here, unlike the game, which gives a dropped item its
        // default delay.
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        level.addFreshEntity(item);
        return item;
    }

    /** The type's width around the position, its height above it. */
    public AABB getBoundingBox() {
        double half = type.getWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + type.getHeight(), z + half);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    @Override
    public boolean isAddedToLevel() {
        return addedToLevel;
    }

    @Override
    public void onAddedToLevel() {
        addedToLevel = true;
    }

    @Override
    public void onRemovedFromLevel() {
        addedToLevel = false;
    }

    /** NeoForge's per-entity data, saved with the entity. */
    @Override
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    /** The custom name, else the name of the entity's type from the language file. */
    public Component getName() {
        if (customName != null) {
            return customName;
        }
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        return Component.translatable("entity." + id.getNamespace() + "." + id.getPath());
    }

    public void setCustomName(Component name) {
        this.customName = name;
    }

    public Component getCustomName() {
        return customName;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void tick() {
        baseTick();
    }

    /** One tick of age; a burning entity burns down. */
    public void baseTick() {
        // Fire only counts down, unlike the game, which also hurts a burning entity, puts it out
        // in water and handles lava here.
        tickCount++;
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        removed = true;
    }

    /** Removes the entity; a living one dies instead. */
    public void kill() {
        discard();
    }

    /** Writes the type's id and the entity into the tag, as its chunk keeps it; false (nothing written) for a removed entity or a player. */
    public boolean save(CompoundTag tag) {
        if (isRemoved() || type == EntityType.PLAYER) {
            return false;
        }
        tag.putString("id", String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(type)));
        saveWithoutId(tag);
        return true;
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(x));
        pos.add(DoubleTag.valueOf(y));
        pos.add(DoubleTag.valueOf(z));
        tag.put("Pos", pos);
        tag.putUUID("UUID", uuid);
        // Motion and rotation go under separate keys such as MotionX and YRot, unlike the game's
        // Motion and Rotation lists.
        tag.putDouble("MotionX", deltaMovement.x);
        tag.putDouble("MotionY", deltaMovement.y);
        tag.putDouble("MotionZ", deltaMovement.z);
        tag.putFloat("YRot", yRot);
        tag.putFloat("XRot", xRot);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("NoGravity", noGravity);
        tag.putBoolean("Glowing", hasGlowingTag);
        tag.putInt("Fire", remainingFireTicks);
        ListTag savedTags = new ListTag();
        for (String name : tags) {
            savedTags.add(StringTag.valueOf(name));
        }
        tag.put("Tags", savedTags);
        if (customName != null) {
            // The name is saved as plain text and read back as a literal, losing the styling and
            // translation the game keeps by storing it as JSON.
            tag.putString("CustomName", customName.getString());
        }
        tag.putBoolean("CustomNameVisible", customNameVisible);
        if (persistentData != null) {
            tag.put("NeoForgeData", persistentData.copy());
        }
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        if (pos.size() == 3) {
            setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        }
        if (tag.hasUUID("UUID")) {
            uuid = tag.getUUID("UUID");
        }
        deltaMovement = new Vec3(tag.getDouble("MotionX"), tag.getDouble("MotionY"), tag.getDouble("MotionZ"));
        yRot = tag.getFloat("YRot");
        xRot = tag.getFloat("XRot");
        onGround = tag.getBoolean("OnGround");
        noGravity = tag.getBoolean("NoGravity");
        hasGlowingTag = tag.getBoolean("Glowing");
        remainingFireTicks = tag.getInt("Fire");
        tags.clear();
        ListTag savedTags = tag.getList("Tags", Tag.TAG_STRING);
        for (int i = 0; i < savedTags.size(); i++) {
            tags.add(savedTags.getString(i));
        }
        customName = tag.contains("CustomName") ? Component.literal(tag.getString("CustomName")) : null;
        customNameVisible = tag.getBoolean("CustomNameVisible");
        persistentData = tag.contains("NeoForgeData") ? tag.getCompound("NeoForgeData").copy() : null;
        readAdditionalSaveData(tag);
    }

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    protected abstract void readAdditionalSaveData(CompoundTag tag);
}
