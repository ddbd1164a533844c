/*
 * Connects an Advanced Werewolf patrol to the werewolves mod's content, mostly through reflection.
 * ensureBanner builds a banner from WerewolfVillageData and puts it in the entity's head slot.
 * applyWerewolfHeadTransform moves a pose stack onto a model's head so the banner layer can draw
 * it there. handleWerewolfDeath gives or raises the werewolf bad omen on the player who killed a
 * patrol leader. The reflective calls go through findCompatibleMethod, which picks a public method
 * by its name, its argument count and its argument types.
 */
package co.ralsaren.werewolves;

import de.teamlapen.werewolves.core.ModEffects;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public final class WerewolfOmenSupport {
    private static final String MOD_ID = "vco_hunter_patrols";
    /**
     * 120000 ticks; at the game's 20 ticks per second that is 6000 seconds, or 100 minutes.
     */
    private static final int OMEN_DURATION = 20 * 60 * 100;
    /**
     * Highest amplifier the omen can reach; amplifiers count from 0, so this is level 5.
     */
    private static final int MAX_AMPLIFIER = 4;

    private static volatile Object badOmenWerewolf;
    private static volatile Object badOmenWerewolfAccumulation;
    private static volatile boolean initialized;

    private WerewolfOmenSupport() {
    }

    public static void init(Object event) {
    }

    /**
     * Gets the level and its registry access, builds a banner from them and sets it in the HEAD
     * slot; a null at any step returns without equipping anything.
     */
    public static void ensureBanner(Object entity) {
        try {
            Object level = callNoArg(entity, "level");
            if (level == null) {
                return;
            }
            Object registryAccess = callNoArg(level, "registryAccess");
            if (registryAccess == null) {
                return;
            }
            Class<?> villageData = Class.forName("de.teamlapen.werewolves.util.WerewolfVillageData");
            Method createBanner = null;
            for (Method method : villageData.getMethods()) {
                // Takes the first public static createBanner with one parameter; that parameter's
                // type is not checked, so a mismatch with registryAccess fails at invoke and is
                // reported by the catch below.
                if (Modifier.isStatic(method.getModifiers()) && method.getName().equals("createBanner") && method.getParameterCount() == 1) {
                    createBanner = method;
                    break;
                }
            }
            if (createBanner == null) {
                return;
            }
            Object banner = createBanner.invoke(null, registryAccess);
            if (banner == null) {
                return;
            }
            Class<?> equipmentSlot = Class.forName("net.minecraft.world.entity.EquipmentSlot");
            Object head = equipmentSlot.getField("HEAD").get(null);
            invokeBest(entity, "setItemSlot", head, banner);
        } catch (Throwable throwable) {
            System.err.println("[VCO] Failed to equip Advanced Werewolf banner: " + throwable);
        }
    }

    /**
     * Returns true only when the stack has been moved onto the head. On false the stack may
     * already be partly transformed, so the caller must pop it.
     */
    public static boolean applyWerewolfHeadTransform(Object model, Object poseStack) {
        if (model == null || poseStack == null) {
            return false;
        }
        try {
            Method translate = findCompatibleMethod(model.getClass(), "translateToHead", poseStack);
            translate.invoke(model, poseStack);
            return true;
        } catch (NoSuchMethodException ignored) {
            // No translateToHead on the model: walk the part chain down to the head instead.
            try {
                // Order matters: each translateAndRotate builds on the one before, so the parts go
                // from body out to head, parent before child. A missing public field or a null
                // part ends the walk with false.
                for (String fieldName : new String[]{"body", "neck", "joint", "head"}) {
                    Field field = model.getClass().getField(fieldName);
                    Object part = field.get(model);
                    if (part == null) {
                        return false;
                    }
                    invokeBest(part, "translateAndRotate", poseStack);
                }
                return true;
            } catch (Throwable ignoredAgain) {
                return false;
            }
        } catch (Throwable throwable) {
            return false;
        }
    }

    /**
     * The event must be a LivingDeathEvent, or the cast throws ClassCastException.
     */
    public static void handleWerewolfDeath(Object event) {
        LivingDeathEvent deathEvent = (LivingDeathEvent) event;
        LivingEntity entity = deathEvent.getEntity();
        if (!(entity instanceof AdvancedWerewolfEntity werewolf)) {
            return;
        }
        // Only patrol leaders, marked by this persistent-data flag, grant the omen; a missing key
        // reads as false.
        if (!werewolf.getPersistentData().getBoolean("vco_werewolf_patrol_leader")) {
            return;
        }
        // The killer must be a server-side player; a null or non-player source ends here.
        Entity sourceEntity = deathEvent.getSource().getEntity();
        if (!(sourceEntity instanceof ServerPlayer player)) {
            return;
        }
        MobEffectInstance current = player.getEffect(ModEffects.BAD_OMEN_WEREWOLF);
        // Example: with no effect the amplifier is 0; amplifier 2 becomes 3; amplifier 4 stays 4
        // at the cap.
        int amplifier = current == null ? 0 : Math.min(current.getAmplifier() + 1, MAX_AMPLIFIER);
        // Re-adding the effect with the full duration restarts its timer; the flags are ambient
        // false, visible true and icon shown true.
        player.addEffect(new MobEffectInstance(ModEffects.BAD_OMEN_WEREWOLF, OMEN_DURATION, amplifier, false, true, true));
    }

    /**
     * Reads the level from the accumulation effect rather than from the omen, then applies both at
     * the same raised level so they stay in step. Returns without change if either effect object
     * is null.
     */
    private static void increasePlayerOmen(Object player) throws Exception {
        Object omenEffect = holder(badOmenWerewolf);
        Object accumulationEffect = holder(badOmenWerewolfAccumulation);
        if (omenEffect == null || accumulationEffect == null) {
            return;
        }
        int amplifier = 0;
        Object current = invokeBest(player, "getEffect", accumulationEffect);
        if (current != null) {
            Object currentAmplifier = callNoArg(current, "getAmplifier");
            if (currentAmplifier instanceof Number number) {
                amplifier = Math.min(number.intValue() + 1, MAX_AMPLIFIER);
            }
        }
        addEffect(player, omenEffect, amplifier);
        addEffect(player, accumulationEffect, amplifier);
    }

    private static void addEffect(Object player, Object holder, int amplifier) throws Exception {
        Class<?> instanceClass = Class.forName("net.minecraft.world.effect.MobEffectInstance");
        Constructor<?> constructor = null;
        // Picks the first public constructor whose last five parameters are int, int, boolean,
        // boolean, boolean. The first parameter's type is not checked, so the effect object must
        // fit it or newInstance throws.
        for (Constructor<?> candidate : instanceClass.getConstructors()) {
            Class<?>[] types = candidate.getParameterTypes();
            if (types.length == 6
                    && types[1] == int.class
                    && types[2] == int.class
                    && types[3] == boolean.class
                    && types[4] == boolean.class
                    && types[5] == boolean.class) {
                constructor = candidate;
                break;
            }
        }
        // With no matching constructor, the effect is skipped without error.
        if (constructor == null) {
            return;
        }
        Object instance = constructor.newInstance(holder, OMEN_DURATION, amplifier, false, true, true);
        invokeBest(player, "addEffect", instance);
    }

    /**
     * The category must be an exact MobEffectCategory constant name. An unknown name, a missing
     * class or a missing constructor all come out as IllegalStateException.
     */
    private static Object newMobEffect(String category, int color) {
        try {
            Class<?> categoryClass = Class.forName("net.minecraft.world.effect.MobEffectCategory");
            @SuppressWarnings({"unchecked", "rawtypes"})
            Enum enumValue = Enum.valueOf((Class<? extends Enum>) categoryClass.asSubclass(Enum.class), category);
            Class<?> effectClass = Class.forName("co.ralsaren.werewolves.WerewolfOmenEffect");
            Constructor<?> constructor = effectClass.getConstructor(categoryClass, int.class);
            return constructor.newInstance(enumValue, color);
        } catch (Throwable throwable) {
            throw new IllegalStateException("Cannot construct Werewolf omen effect", throwable);
        }
    }

    /**
     * Passes the key through unchanged.
     */
    private static Object holder(Object key) {
        return key;
    }

    private static boolean booleanTag(Object compound, String name) throws Exception {
        Object result = invokeBest(compound, "getBoolean", name);
        // Boolean.TRUE.equals makes a null or non-Boolean result read as false.
        return Boolean.TRUE.equals(result);
    }

    /**
     * A null target gives null instead of throwing, so callers can chain lookups and test for null
     * once.
     */
    private static Object callNoArg(Object target, String name) throws Exception {
        if (target == null) {
            return null;
        }
        Method method = findCompatibleMethod(target.getClass(), name);
        return method.invoke(target);
    }

    private static Object invokeBest(Object target, String name, Object... args) throws Exception {
        if (target == null) {
            return null;
        }
        Method method = findCompatibleMethod(target.getClass(), name, args);
        // Exceptions thrown inside the target method come back wrapped in
        // InvocationTargetException.
        return method.invoke(target, args);
    }

    private static Method findStaticCompatible(Class<?> type, String name, Object... args) throws Exception {
        Method method = findCompatibleMethod(type, name, args);
        // Matching ignores whether a method is static, so the check comes afterwards. A non-static
        // match throws here instead of trying further overloads.
        if (!Modifier.isStatic(method.getModifiers())) {
            throw new NoSuchMethodException(type.getName() + "." + name + " is not static");
        }
        return method;
    }

    private static Method findCompatibleMethod(Class<?> type, String name, Object... args) throws Exception {
        // getMethods lists public methods, inherited ones included, in no set order. When several
        // overloads accept the arguments, the one returned is simply the first found.
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.length) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            boolean compatible = true;
            for (int i = 0; i < parameters.length; i++) {
                Object arg = args[i];
                // A null argument fits any parameter, even a primitive one, where invoke would
                // later reject it.
                if (arg == null) {
                    continue;
                }
                // Primitive parameters are boxed so that, for example, an Integer argument matches
                // an int parameter.
                Class<?> parameter = wrap(parameters[i]);
                if (!parameter.isAssignableFrom(arg.getClass())) {
                    compatible = false;
                    break;
                }
            }
            if (compatible) {
                return method;
            }
        }
        // The message takes the form Type.name/arity, for example a model class followed by
        // translateToHead/1.
        throw new NoSuchMethodException(type.getName() + "." + name + "/" + args.length);
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == boolean.class) return Boolean.class;
        if (type == byte.class) return Byte.class;
        if (type == short.class) return Short.class;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == char.class) return Character.class;
        // Only void.class reaches this line, and it is returned as is.
        return type;
    }
}
