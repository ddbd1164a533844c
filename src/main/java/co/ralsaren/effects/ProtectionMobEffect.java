/*
 * A beneficial effect that, on every tick, lists the bearer's active effects and removes each one
 * whose registry id contains certain words. With the garlic flag set the word is "garlic";
 * otherwise it is "aconite", "aconit" or "wolfsbane". Every game call goes through invoke, which
 * finds the method by walking the class chain and matching the name, the argument count and the
 * boxed argument types, then calls it. Errors are swallowed twice: per effect inside the loop, so
 * one bad entry does not stop the rest, and around the whole pass.
 */
package co.ralsaren.effects;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public final class ProtectionMobEffect extends MobEffect {
    /**
     * Chooses which set of id words this effect strips, as set by the constructor.
     */
    private final boolean garlic;

    public ProtectionMobEffect(MobEffectCategory category, int color, boolean garlic) {
        super(category, color);
        this.garlic = garlic;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int tick, int amplifier) {
        return true;
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        cleanse(entity, garlic);
        return true;
    }

    private static void cleanse(Object entity, boolean garlic) {
        try {
            Object activeEffects = invoke(entity, "getActiveEffects");
            // If the result is null or not a Collection, nothing is cleansed this tick.
            if (!(activeEffects instanceof Collection<?> effects)) {
                return;
            }

            // Iterates over a copy, because removeEffect changes the entity's active effects while
            // the loop is still running.
            for (Object effect : new ArrayList<>(effects)) {
                try {
                    // getEffect yields the registry holder. Its value() is the MobEffect used for
                    // the id lookup, and the holder itself is what removeEffect receives.
                    Object definition = invoke(effect, "getEffect");
                    Object mobEffect = invoke(definition, "value");
                    // Lower-casing with Locale.ROOT makes the match ignore case the same way under
                    // any default locale; for example "somemod:Garlic_Bread" becomes
                    // "somemod:garlic_bread", which contains "garlic".
                    String key = registryKey(mobEffect).toLowerCase(Locale.ROOT);

                    boolean shouldRemove = garlic
                            ? key.contains("garlic")
                            : key.contains("aconite") || key.contains("aconit") || key.contains("wolfsbane");
                    if (shouldRemove) {
                        invoke(entity, "removeEffect", definition);
                    }
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Looks the effect up in BuiltInRegistries.MOB_EFFECT. String.valueOf turns a missing key into
     * "null", which contains none of the words, so unregistered effects are never removed.
     */
    private static String registryKey(Object mobEffect) throws Throwable {
        Class<?> registries = Class.forName("net.minecraft.core.registries.BuiltInRegistries");
        Object mobEffectRegistry = registries.getField("MOB_EFFECT").get(null);
        Object key = invoke(mobEffectRegistry, "getKey", mobEffect);
        return String.valueOf(key);
    }

    /**
     * Throws NoSuchMethodException from find when nothing matches; both catch blocks in cleanse
     * absorb it.
     */
    private static Object invoke(Object target, String name, Object... args) throws Throwable {
        Method method = find(target.getClass(), name, args);
        method.setAccessible(true);
        return method.invoke(target, args);
    }

    /**
     * Searches the nearest class first and returns the first declared method in it whose argument
     * types fit. For example, removeEffect with one holder argument matches a one-parameter
     * removeEffect whose type accepts that holder.
     */
    private static Method find(Class<?> type, String name, Object[] args) throws NoSuchMethodException {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                if (!method.getName().equals(name) || method.getParameterCount() != args.length) {
                    continue;
                }
                Class<?>[] parameters = method.getParameterTypes();
                boolean compatible = true;
                for (int i = 0; i < parameters.length; i++) {
                    // A null argument skips the type check, so it counts as fitting any parameter.
                    if (args[i] == null) {
                        continue;
                    }
                    // Arguments arrive boxed, so primitive parameters are compared through their
                    // wrapper class; an Integer argument fits an int parameter.
                    Class<?> parameter = parameters[i].isPrimitive() ? wrap(parameters[i]) : parameters[i];
                    if (!parameter.isAssignableFrom(args[i].getClass())) {
                        compatible = false;
                        break;
                    }
                }
                if (compatible) {
                    return method;
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Maps each of the eight primitive types to its wrapper. Any other class is returned
     * unchanged.
     */
    private static Class<?> wrap(Class<?> primitive) {
        if (primitive == Integer.TYPE) return Integer.class;
        if (primitive == Long.TYPE) return Long.class;
        if (primitive == Boolean.TYPE) return Boolean.class;
        if (primitive == Float.TYPE) return Float.class;
        if (primitive == Double.TYPE) return Double.class;
        if (primitive == Byte.TYPE) return Byte.class;
        if (primitive == Short.TYPE) return Short.class;
        if (primitive == Character.TYPE) return Character.class;
        return primitive;
    }
}
