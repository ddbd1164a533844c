/*
 * A fear effect that, through MobEffect's tick hooks, runs its tick every game tick. On each tick
 * it looks up three vanilla effect holders by their MobEffects field name and applies each as an
 * eight-tick instance with every flag false. Each instance is built by picking a MobEffectInstance
 * constructor by shape and is added through the first matching addEffect on the entity's class
 * chain, the same way FearEffects applies its own effects. Because every refresh lasts only 8
 * ticks, the hidden effects lapse within 8 ticks once fear stops ticking.
 */
package co.ralsaren.effects;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

/**
 * A fear effect.
 *
 * <p>While the fear effect is active it reapplies short-lived hidden effects every tick:
 * slowness, mining fatigue and weakness. Once the fear effect is gone, the hidden effects expire.</p>
 */
public final class FearMobEffect extends MobEffect {

    public FearMobEffect(MobEffectCategory category, int color) {
        super(category, color);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int tick, int amplifier) {
        return true;
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        // Keeps the amplifier given to the hidden effects within 0..4. For example, fear amplifier
        // 7 gives 4, and -1 gives 0.
        int clamped = Math.max(0, Math.min(4, amplifier));
        applyHidden(entity, "MOVEMENT_SLOWDOWN", clamped);
        applyHidden(entity, "DIG_SLOWDOWN", clamped);
        applyHidden(entity, "WEAKNESS", clamped);
        // Returns true, which keeps the fear effect on the entity.
        return true;
    }

    /**
     * Each call has its own try, so failing to find one field name skips only that effect and not
     * the other two.
     */
    private static void applyHidden(Object entity, String fieldName, int amplifier) {
        try {
            Class<?> effectsClass = Class.forName("net.minecraft.world.effect.MobEffects");
            Object holder = effectsClass.getField(fieldName).get(null);
            Class<?> instanceClass = Class.forName("net.minecraft.world.effect.MobEffectInstance");

            Object hidden = null;
            for (Constructor<?> constructor : instanceClass.getConstructors()) {
                Class<?>[] types = constructor.getParameterTypes();
                if (types.length < 3 || !types[0].isAssignableFrom(holder.getClass()) || types[1] != int.class || types[2] != int.class) {
                    continue;
                }
                if (types.length == 6) {
                    // Duration 8 with all flags false, so the effect is refreshed every tick well
                    // before it runs out.
                    hidden = constructor.newInstance(holder, 8, amplifier, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);
                    break;
                }
                if (types.length == 5) {
                    hidden = constructor.newInstance(holder, 8, amplifier, Boolean.FALSE, Boolean.FALSE);
                    break;
                }
            }
            // No constructor of a usable shape means this effect is skipped silently.
            if (hidden == null) {
                return;
            }

            for (Class<?> cls = entity.getClass(); cls != null; cls = cls.getSuperclass()) {
                for (Method method : cls.getDeclaredMethods()) {
                    Class<?>[] types = method.getParameterTypes();
                    if (method.getName().equals("addEffect") && method.getParameterCount() == 1
                            && types[0].isAssignableFrom(hidden.getClass())) {
                        method.setAccessible(true);
                        method.invoke(entity, hidden);
                        return;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }
}
