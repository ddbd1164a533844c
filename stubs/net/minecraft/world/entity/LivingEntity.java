// Stand-in for Minecraft (net.minecraft): a living entity with attributes, health, effects and death.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * Adds attributes, health, equipment, item use and effects to an entity, and runs damage and death
 * through NeoForge's events.
 */
public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    protected boolean dead;
    protected int deathTime;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private ItemStack useItem = ItemStack.EMPTY;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.ARMOR).add(Attributes.MOVEMENT_SPEED);
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getAttribute(attribute);
        // A missing attribute gives its default value here, unlike the game, which throws.
        return instance == null ? attribute.value().getDefaultValue() : instance.getValue();
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0F, Math.min(health, getMaxHealth()));
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0F;
    }

    public boolean isDeadOrDying() {
        return health <= 0F;
    }

    /** Raises health by the amount, up to the maximum; the dead are not healed. */
    public void heal(float amount) {
        if (health > 0F) {
            setHealth(health + amount);
        }
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    /** Starts using the stack in the hand; it is used up after its item's use duration, counted in ticks. */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) {
            return;
        }
        useItem = stack;
        usedHand = hand;
        useItemRemaining = stack.getItem().getUseDuration(stack, this);
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    /** One tick of use; when the time is up the item finishes and what it gives back goes into the hand. */
    protected void updateUsingItem() {
        if (!isUsingItem()) {
            return;
        }
        // Use stops when the hand holds another stack object, unlike the game, which compares the
        // items; the item's per-tick use is never called.
        if (getItemInHand(usedHand) != useItem) {
            useItem = ItemStack.EMPTY;
            return;
        }
        if (--useItemRemaining <= 0) {
            ItemStack used = useItem;
            useItem = ItemStack.EMPTY;
            setItemInHand(usedHand, used.getItem().finishUsingItem(used, level(), this));
        }
    }

    /** Whether no solid block stands on the straight line between the two entities' eyes (at 85% of their heights). */
    public boolean hasLineOfSight(Entity other) {
        // Samples points a quarter block apart against solid blocks, unlike the game, which
        // ray-traces collision shapes and gives false beyond 128 blocks.
        if (other.level() != level()) {
            return false;
        }
        double fromY = getY() + getType().getHeight() * 0.85;
        double dx = other.getX() - getX();
        double dy = other.getY() + other.getType().getHeight() * 0.85 - fromY;
        double dz = other.getZ() - getZ();
        int steps = (int) Math.ceil(Math.sqrt(dx * dx + dy * dy + dz * dz) * 4.0);
        for (int i = 1; i < steps; i++) {
            double t = (double) i / steps;
            if (level().getBlockState(BlockPos.containing(getX() + dx * t, fromY + dy * t, getZ() + dz * t)).isSolid()) {
                return false;
            }
        }
        return true;
    }

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public void setLastHurtByMob(LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount;
    }

    public boolean canAttack(LivingEntity target) {
        return target.isAlive();
    }

    /** Adds the effect, or merges it into one of the same type already running; MobEffectEvent.Added is posted first. */
    public boolean addEffect(MobEffectInstance instance) {
        MobEffectInstance current = activeEffects.get(instance.getEffect());
        NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(this, instance));
        if (current == null) {
            // Effects change no attributes here, unlike the game, which adds an effect's attribute
            // modifiers when it starts and removes them when it ends.
            activeEffects.put(instance.getEffect(), instance);
            return true;
        }
        return current.update(instance);
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    /** Removes the effect unless a listener of MobEffectEvent.Remove cancels it. */
    public boolean removeEffect(Holder<MobEffect> effect) {
        if (NeoForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, effect, activeEffects.get(effect))).isCanceled()) {
            return false;
        }
        return activeEffects.remove(effect) != null;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    /** A tick: effects, forgetting an attacker after 100 ticks, item use, and the fall of the dead. */
    @Override
    public void baseTick() {
        super.baseTick();
        tickEffects();
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) {
            lastHurtByMob = null;
        }
        updateUsingItem();
        if (isDeadOrDying()) {
            tickDeath();
        }
    }

    /** The dead are removed 20 ticks after dying. */
    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide() && !isRemoved()) {
            discard();
        }
    }

    /** Each running effect ticks once; one that runs out is removed after MobEffectEvent.Expired is posted. */
    protected void tickEffects() {
        for (Holder<MobEffect> effect : new ArrayList<>(activeEffects.keySet())) {
            MobEffectInstance instance = activeEffects.get(effect);
            if (instance != null && !instance.tick(this, () -> { })) {
                NeoForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, instance));
                activeEffects.remove(effect);
            }
        }
    }

    /**
     * Damage as NeoForge runs it: LivingIncomingDamageEvent (may change or cancel the amount), then armour,
     * LivingDamageEvent.Pre, the health loss, LivingDamageEvent.Post, and death at zero health.
     */
    public boolean hurt(DamageSource source, float amount) {
        if (isRemoved() || isDeadOrDying() || level().isClientSide()) {
            return false;
        }
        // There is no invulnerability, hurt cooldown, shield or knockback here, so each hit lands
        // in full, unlike the game.
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled() || incoming.getAmount() <= 0F) {
            return false;
        }
        if (source.getEntity() instanceof LivingEntity attacker) {
            setLastHurtByMob(attacker);
        }
        actuallyHurt(source, incoming.getAmount());
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        // Armour cuts every hit, even those the game lets through armour such as the generic kill,
        // and resistance, enchantments and absorption are not applied.
        float damage = getDamageAfterArmorAbsorb(amount);
        LivingDamageEvent.Pre pre = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, damage));
        damage = pre.getNewDamage();
        if (damage <= 0F) {
            return;
        }
        setHealth(health - damage);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, damage));
    }

    /** The game's armour formula without toughness: the armour less half the damage (at least a fifth of the armour, at most 20) takes off 4% a point. */
    protected float getDamageAfterArmorAbsorb(float amount) {
        float armor = (float) getAttributeValue(Attributes.ARMOR);
        float reduction = Math.max(0F, Math.min(20F, Math.max(armor / 5F, armor - amount / 2F)));
        return amount * (1F - reduction / 25F);
    }

    /** Dies unless a listener of LivingDeathEvent cancels it; then drops what it drops. */
    public void die(DamageSource source) {
        if (dead || isRemoved() || NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            return;
        }
        dead = true;
        // No loot table or experience is dropped, unlike the game.
        dropEquipment();
    }

    protected void dropEquipment() {
    }

    /** The game's kill: a hit of the generic kill type no health withstands. */
    @Override
    public void kill() {
        hurt(level().damageSources().genericKill(), Float.MAX_VALUE);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", health);
        CompoundTag saved = new CompoundTag();
        CompoundTag savedModifiers = new CompoundTag();
        for (AttributeInstance instance : attributes.getInstances()) {
            String id = String.valueOf(BuiltInRegistries.ATTRIBUTE.getKey(instance.getAttribute().value()));
            saved.putDouble(id, instance.getBaseValue());
            ListTag modifiers = new ListTag();
            for (AttributeModifier modifier : instance.getPermanentModifiers()) {
                CompoundTag entry = new CompoundTag();
                entry.putString("id", modifier.id().toString());
                entry.putDouble("amount", modifier.amount());
                entry.putString("operation", modifier.operation().name());
                modifiers.add(entry);
            }
            if (!modifiers.isEmpty()) {
                savedModifiers.put(id, modifiers);
            }
        }
        // Attributes are saved as a compound keyed by id, with modifiers in a separate compound,
        // unlike the game, which writes one list of entries holding id, base and modifiers.
        tag.put("attributes", saved);
        tag.put("attribute_modifiers", savedModifiers);
        ListTag effects = new ListTag();
        activeEffects.values().forEach(instance -> effects.add(instance.save()));
        tag.put("active_effects", effects);
    }

    /** Attributes are read before health, so the saved health fits the saved maximum. */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        CompoundTag saved = tag.getCompound("attributes");
        for (AttributeInstance instance : attributes.getInstances()) {
            String id = String.valueOf(BuiltInRegistries.ATTRIBUTE.getKey(instance.getAttribute().value()));
            if (saved.contains(id)) {
                instance.setBaseValue(saved.getDouble(id));
            }
            ListTag modifiers = tag.getCompound("attribute_modifiers").getList(id, Tag.TAG_COMPOUND);
            for (Tag entry : modifiers) {
                CompoundTag modifier = (CompoundTag) entry;
                ResourceLocation modifierId = ResourceLocation.parse(modifier.getString("id"));
                instance.removeModifier(modifierId);
                instance.addPermanentModifier(new AttributeModifier(modifierId, modifier.getDouble("amount"), AttributeModifier.Operation.valueOf(modifier.getString("operation"))));
            }
        }
        for (Tag entry : tag.getList("active_effects", Tag.TAG_COMPOUND)) {
            MobEffectInstance instance = MobEffectInstance.load((CompoundTag) entry);
            if (instance != null) {
                activeEffects.put(instance.getEffect(), instance);
            }
        }
        if (tag.contains("Health")) {
            setHealth(tag.getFloat("Health"));
        }
    }
}
