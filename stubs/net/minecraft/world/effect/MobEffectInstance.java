// Stand-in for Minecraft (net.minecraft): an effect on an entity, counting down its duration.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance {
    /** The duration of an effect that never runs out. */
    public static final int INFINITE_DURATION = -1;

    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(Holder<MobEffect> effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isInfiniteDuration() {
        return duration == INFINITE_DURATION;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public boolean isAmbient() {
        return ambient;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean showIcon() {
        return showIcon;
    }

    /**
     * Merges an effect of the same type into this one: a higher amplifier replaces it, and the
     * same amplifier with a longer duration extends it. Returns whether anything changed.
     */
    public boolean update(MobEffectInstance other) {
        // No weaker, longer effect is kept to resume later, and the flags change only along with
        // these; the game does both.
        if (other.amplifier > amplifier || (other.amplifier == amplifier && isShorterDurationThan(other))) {
            amplifier = other.amplifier;
            duration = other.duration;
            ambient = other.ambient;
            visible = other.visible;
            showIcon = other.showIcon;
            return true;
        }
        return false;
    }

    private boolean isShorterDurationThan(MobEffectInstance other) {
        return !isInfiniteDuration() && (other.isInfiniteDuration() || duration < other.duration);
    }

    /** One tick: runs the effect's hook when it asks to, counts down (an infinite one does not), and says whether it lasts. */
    public boolean tick(LivingEntity entity, Runnable onUpdate) {
        // onUpdate is never run here; the game runs it when a hidden effect takes over.
        if (!isInfiniteDuration() && duration <= 0) {
            return false;
        }
        if (effect.value().shouldApplyEffectTickThisTick(duration, amplifier) && !effect.value().applyEffectTick(entity, amplifier)) {
            duration = 0;
            return false;
        }
        if (isInfiniteDuration()) {
            return true;
        }
        duration--;
        return duration > 0;
    }

    /** The effect as an entity's save keeps it. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", effect.unwrapKey().orElseThrow().location().toString());
        tag.putInt("amplifier", amplifier);
        tag.putInt("duration", duration);
        tag.putBoolean("ambient", ambient);
        tag.putBoolean("show_particles", visible);
        tag.putBoolean("show_icon", showIcon);
        return tag;
    }

    /** The saved effect, or null when its id is not a registered effect. */
    public static MobEffectInstance load(CompoundTag tag) {
        return BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.parse(tag.getString("id")))
                .map(holder -> new MobEffectInstance(holder, tag.getInt("duration"), tag.getInt("amplifier"), tag.getBoolean("ambient"),
                        tag.getBoolean("show_particles"), tag.getBoolean("show_icon")))
                .orElse(null);
    }

    @Override
    public String toString() {
        return effect + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}
