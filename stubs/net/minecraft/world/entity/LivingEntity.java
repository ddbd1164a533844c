// Stand-in for Minecraft (net.minecraft): a living entity with attributes, health, effects and death.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private float health;
    protected boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH);
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getAttribute(attribute);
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

    public boolean canAttack(LivingEntity target) {
        return target.isAlive();
    }

    /** Adds the effect, or merges it into one of the same type already running. */
    public boolean addEffect(MobEffectInstance instance) {
        MobEffectInstance current = activeEffects.get(instance.getEffect());
        if (current == null) {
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

    public boolean removeEffect(Holder<MobEffect> effect) {
        return activeEffects.remove(effect) != null;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    @Override
    public void baseTick() {
        super.baseTick();
        tickEffects();
    }

    /** Each running effect ticks once; the ones that run out are removed. */
    protected void tickEffects() {
        for (Holder<MobEffect> effect : new ArrayList<>(activeEffects.keySet())) {
            MobEffectInstance instance = activeEffects.get(effect);
            if (instance != null && !instance.tick(this, () -> { })) {
                activeEffects.remove(effect);
            }
        }
    }

    /** Lowers health by the amount; at zero the entity dies. */
    public boolean hurt(DamageSource source, float amount) {
        if (isRemoved() || isDeadOrDying() || amount <= 0F) {
            return false;
        }
        setHealth(health - amount);
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    public void die(DamageSource source) {
        if (dead || NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            return;
        }
        dead = true;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", health);
        CompoundTag saved = new CompoundTag();
        for (AttributeInstance instance : attributes.getInstances()) {
            saved.putDouble(String.valueOf(BuiltInRegistries.ATTRIBUTE.getKey(instance.getAttribute().value())), instance.getBaseValue());
        }
        tag.put("attributes", saved);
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
        }
        if (tag.contains("Health")) {
            setHealth(tag.getFloat("Health"));
        }
    }
}
