/*
 * Creates a DeferredRegister for the mob-effect registry under the "vco_hunter_patrols" namespace,
 * adds two fear entries and two protection entries to it, attaches it to the given event bus and
 * keeps the returned handles in static fields. The register factory, the register methods and the
 * bus hook are all found by matching method shapes at runtime. applyFear and applyProtection pick
 * one of those handles. apply then builds a MobEffectInstance from whichever constructor fits and
 * calls the first compatible addEffect found up the entity's class chain. init must run before any
 * apply call: until it succeeds the handles are null, and applying does nothing.
 */
package co.ralsaren.effects;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.function.Supplier;

import net.minecraft.world.effect.MobEffectCategory;

/**
 * Registers the patrol fear effects and applies fear and protection effects to entities.
 *
 * <p>Everything is done reflectively: we find the DeferredRegister factory, the compatible
 * MobEffectInstance constructor and the matching LivingEntity.addEffect(...) method for the
 * running Minecraft version.</p>
 */
public final class FearEffects {
    /**
     * The DeferredRegister instance, or null. A non-null value also marks init as done, so later
     * calls return at once.
     */
    private static Object REG;
    /**
     * Each handle is whatever the matched register method returned, and it is passed as the first
     * constructor argument of MobEffectInstance. It is null before init, or after init fails.
     */
    private static Object VAMPIRE;
    private static Object WEREWOLF;
    private static Object GARLIC_PROTECTION;
    private static Object ACONITE_PROTECTION;

    private FearEffects() {
    }

    /**
     * Being synchronized and checking REG keeps concurrent or repeated calls from building a
     * second register. Every failure path leaves REG null, so a later call tries again from the
     * start.
     */
    public static synchronized void init(Object bus) {
        if (REG != null) {
            return;
        }

        try {
            Class<?> registriesClass = Class.forName("net.minecraft.core.registries.Registries");
            Object mobEffectRegistry = registriesClass.getField("MOB_EFFECT").get(null);

            Class<?> defRegClass = Class.forName("net.neoforged.neoforge.registries.DeferredRegister");
            Method create = null;
            // Looks for a public static create(registryKey, String) whose first parameter accepts
            // the runtime class of the MOB_EFFECT key.
            for (Method candidate : defRegClass.getMethods()) {
                if (!candidate.getName().equals("create") || !Modifier.isStatic(candidate.getModifiers())) {
                    continue;
                }
                if (candidate.getParameterCount() != 2) {
                    continue;
                }
                Class<?>[] types = candidate.getParameterTypes();
                if (types[0].isAssignableFrom(mobEffectRegistry.getClass()) && types[1] == String.class) {
                    create = candidate;
                    break;
                }
            }
            // With no matching factory, init returns with every handle null, so applyFear and
            // applyProtection silently do nothing.
            if (create == null) {
                return;
            }

            REG = create.invoke(null, mobEffectRegistry, "vco_hunter_patrols");

            // Each supplier is only stored by the register and builds a fresh effect when called.
            // These entries are added before the register is attached to the bus below.
            VAMPIRE = register(REG, "fear_of_vampires", () -> new FearMobEffect(MobEffectCategory.HARMFUL, 0x8B0B1A));
            WEREWOLF = register(REG, "fear_of_werewolves", () -> new FearMobEffect(MobEffectCategory.HARMFUL, 0xD6A11D));
            // Named for whom they protect: an id holding "garlic" or "aconite" would be cleansed by
            // its own effect.
            GARLIC_PROTECTION = register(REG, "vampire_protection", () -> new ProtectionMobEffect(MobEffectCategory.BENEFICIAL, 0xE8DFB0, true));
            ACONITE_PROTECTION = register(REG, "werewolf_protection", () -> new ProtectionMobEffect(MobEffectCategory.BENEFICIAL, 0x6B3FA0, false));

            Method regMethod = null;
            // Finds a one-argument register method whose parameter accepts the bus's runtime
            // class.
            for (Method candidate : REG.getClass().getMethods()) {
                if (candidate.getName().equals("register")
                        && candidate.getParameterCount() == 1
                        && candidate.getParameterTypes()[0].isAssignableFrom(bus.getClass())) {
                    regMethod = candidate;
                    break;
                }
            }
            // If no such method exists, the register is never attached, but the handles set above
            // are kept.
            if (regMethod != null) {
                regMethod.invoke(REG, bus);
            }
        } catch (Throwable ignored) {
            // Any exception, including NoSuchMethodException from register, clears every handle. A
            // partly completed init therefore leaves nothing applicable.
            VAMPIRE = WEREWOLF = GARLIC_PROTECTION = ACONITE_PROTECTION = null;
            REG = null;
        }
    }

    /**
     * Scans the register's public methods for register(String, X), where X either accepts the
     * lambda's class or is a Supplier type. The first such method is invoked with the id and the
     * supplier, and its result is returned.
     */
    private static Object register(Object deferred, String id, Supplier<?> supplier) throws Throwable {
        for (Method method : deferred.getClass().getMethods()) {
            if (!method.getName().equals("register") || method.getParameterCount() != 2) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            if (types[0] != String.class) {
                continue;
            }
            if (types[1].isAssignableFrom(supplier.getClass()) || Supplier.class.isAssignableFrom(types[1])) {
                return method.invoke(deferred, id, supplier);
            }
        }
        throw new NoSuchMethodException("DeferredRegister.register(String,Supplier)");
    }

    /**
     * true selects the fear_of_vampires handle and false selects fear_of_werewolves. A null handle
     * makes the call a no-op.
     */
    public static void applyFear(Object entity, boolean vampire, int amplifier, int duration) {
        apply(entity, vampire ? VAMPIRE : WEREWOLF, amplifier, duration);
    }

    /**
     * true selects the vampire_protection entry (which strips "garlic" ids) and false selects
     * werewolf_protection.
     */
    public static void applyProtection(Object entity, boolean garlic, int amplifier, int duration) {
        apply(entity, garlic ? GARLIC_PROTECTION : ACONITE_PROTECTION, amplifier, duration);
    }

    /**
     * Returns early when the entity is null or the handle is null, which happens when init has not
     * run or failed.
     */
    private static void apply(Object entity, Object effect, int amplifier, int duration) {
        if (entity == null || effect == null) {
            return;
        }
        try {
            Class<?> instanceClass = Class.forName("net.minecraft.world.effect.MobEffectInstance");
            Object instance = null;
            // Accepts only constructors shaped (effect, int, int, ...). Arguments go in the order
            // duration, then amplifier; for example applyFear(e, true, 1, 200) gives duration 200
            // and amplifier 1. The trailing flags are false, true (and true for the six-parameter
            // form).
            for (Constructor<?> constructor : instanceClass.getConstructors()) {
                Class<?>[] types = constructor.getParameterTypes();
                if (types.length < 3) {
                    continue;
                }
                if (!types[0].isAssignableFrom(effect.getClass()) || types[1] != int.class || types[2] != int.class) {
                    continue;
                }
                if (types.length == 6) {
                    instance = constructor.newInstance(effect, duration, amplifier, false, true, true);
                    break;
                }
                if (types.length == 5) {
                    instance = constructor.newInstance(effect, duration, amplifier, false, true);
                    break;
                }
            }
            // If only three- or four-parameter shapes matched, no instance is built and nothing is
            // applied.
            if (instance == null) {
                return;
            }

            // Walks from the entity's runtime class up through its superclasses, including
            // non-public declared methods. It invokes the first one-argument addEffect that
            // accepts the instance and stops there.
            for (Class<?> cls = entity.getClass(); cls != null; cls = cls.getSuperclass()) {
                for (Method method : cls.getDeclaredMethods()) {
                    Class<?>[] types = method.getParameterTypes();
                    if (method.getName().equals("addEffect") && method.getParameterCount() == 1
                            && types[0].isAssignableFrom(instance.getClass())) {
                        method.setAccessible(true);
                        method.invoke(entity, instance);
                        return;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    private static Object garlicProtection() {
        return new ProtectionMobEffect(MobEffectCategory.BENEFICIAL, 0x62E6E6, true);
    }

    private static Object aconiteProtection() {
        return new ProtectionMobEffect(MobEffectCategory.BENEFICIAL, 0x7554D8, false);
    }
}
