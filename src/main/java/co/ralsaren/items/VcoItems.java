/*
 * Registers golden and holy garlic reflectively from a register event. Also provides item helpers
 * for the altar and totem code: a stack's registry id, item lookup by id, new stacks, removing one
 * item from the inventory or hotbar, and on-screen messages. Each helper catches every failure and
 * returns "", null or false instead.
 */
package co.ralsaren.items;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.function.Consumer;

/** Reflective registration of the garlic items and item helpers used by the totem and altar logic. */
public final class VcoItems {
    private static final String MODID = "vco_hunter_patrols";

    /**
     * Created on the first registration callback and reused afterwards, so any repeated callback
     * registers the same instances.
     */
    public static volatile Object GOLDEN_GARLIC;
    public static volatile Object HOLY_GARLIC;

    private VcoItems() {
    }

    /**
     * Uses the first public register method on the event that takes two parameters, the second a
     * Consumer. If none exists, it returns without registering anything.
     */
    public static void register(Object event) {
        try {
            Object itemRegistry = Reflect.field("net.minecraft.core.registries.Registries", "ITEM");
            Method register = null;
            for (Method method : event.getClass().getMethods()) {
                if (method.getName().equals("register") && method.getParameterCount() == 2
                        && Consumer.class.isAssignableFrom(method.getParameterTypes()[1])) {
                    register = method;
                    break;
                }
            }
            if (register == null) return;
            // The consumer receives the register helper. Any failure inside it silently abandons
            // the remaining registrations.
            Consumer<Object> consumer = helper -> {
                try {
                    if (GOLDEN_GARLIC == null) GOLDEN_GARLIC = newGoldenGarlicItem();
                    if (HOLY_GARLIC == null) HOLY_GARLIC = newBaseItem();
                    registerOne(helper, "golden_garlic", GOLDEN_GARLIC);
                    registerOne(helper, "holy_garlic", HOLY_GARLIC);
                } catch (Throwable ignored) {
                }
            };
            register.invoke(event, itemRegistry, consumer);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Builds GoldenGarlicItem from default Properties through the first one-argument constructor
     * that accepts them. The final getConstructor line is reached only when no constructor
     * matched.
     */
    private static Object newGoldenGarlicItem() throws Exception {
        Class<?> propertiesType = Class.forName("net.minecraft.world.item.Item$Properties");
        Object properties = propertiesType.getDeclaredConstructor().newInstance();
        Class<?> itemType = Class.forName("co.ralsaren.items.GoldenGarlicItem");
        for (Constructor<?> constructor : itemType.getConstructors())
            if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0].isAssignableFrom(propertiesType))
                return constructor.newInstance(properties);
        return itemType.getConstructor(propertiesType).newInstance(properties);
    }

    /**
     * Same lookup as above, but it builds a plain Item with default properties for holy garlic.
     */
    private static Object newBaseItem() throws Exception {
        Class<?> propertiesType = Class.forName("net.minecraft.world.item.Item$Properties");
        Object properties = propertiesType.getDeclaredConstructor().newInstance();
        Class<?> itemType = Class.forName("net.minecraft.world.item.Item");
        for (Constructor<?> constructor : itemType.getConstructors())
            if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0].isAssignableFrom(propertiesType))
                return constructor.newInstance(properties);
        return itemType.getConstructor(propertiesType).newInstance(properties);
    }

    private static Object rl(String namespace, String path) throws Exception {
        return Reflect.staticCall("net.minecraft.resources.ResourceLocation", "fromNamespaceAndPath", namespace, path);
    }

    private static void registerOne(Object helper, String path, Object item) throws Exception {
        Object key = rl(MODID, path);
        // Matches on the runtime types of key and item. If nothing matches, nothing is registered
        // and no error is raised.
        Method register = Reflect.find(helper.getClass(), "register", key, item);
        if (register != null) {
            register.setAccessible(true);
            register.invoke(helper, key, item);
        }
    }

    /**
     * Returns the item's registry key as a "namespace:path" string, such as
     * "vco_hunter_patrols:golden_garlic". A null stack or any failure gives "".
     */
    public static String idOfStack(Object stack) {
        try {
            if (stack == null) return "";
            Object item = Reflect.call(stack, "getItem");
            Object registry = Reflect.field("net.minecraft.core.registries.BuiltInRegistries", "ITEM");
            Object id = Reflect.call(registry, "getKey", item);
            return String.valueOf(id);
        } catch (Throwable ignored) {
            return "";
        }
    }

    public static Object itemById(String namespace, String path) {
        try {
            Object registry = Reflect.field("net.minecraft.core.registries.BuiltInRegistries", "ITEM");
            Object key = rl(namespace, path);
            return Reflect.call(registry, "get", key);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Uses the first public one-argument ItemStack constructor that accepts the item object. It
     * returns null if the id is unknown to the registry lookup or no constructor fits.
     */
    public static Object newStack(String namespace, String path) {
        try {
            Object item = itemById(namespace, path);
            if (item == null) return null;
            Class<?> stackType = Class.forName("net.minecraft.world.item.ItemStack");
            for (Constructor<?> constructor : stackType.getConstructors())
                if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0].isInstance(item))
                    return constructor.newInstance(item);
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Scans every slot from 0 upwards and removes one item from the first matching stack with a
     * count above zero. Returns true only if an item was removed.
     */
    public static boolean consumeFromInventory(Object player, String expectedId) {
        try {
            Object inventory = Reflect.call(player, "getInventory");
            int size = ((Number) Reflect.call(inventory, "getContainerSize")).intValue();
            for (int i = 0; i < size; i++) {
                Object stack = Reflect.call(inventory, "getItem", i);
                if (expectedId.equals(idOfStack(stack))) {
                    int count = ((Number) Reflect.call(stack, "getCount")).intValue();
                    if (count > 0) {
                        Reflect.call(stack, "shrink", 1);
                        return true;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Same as consumeFromInventory, but only the first nine slots are scanned, or fewer if the
     * container is smaller.
     */
    public static boolean consumeFromHotbar(Object player, String expectedId) {
        try {
            Object inventory = Reflect.call(player, "getInventory");
            int size = Math.min(9, ((Number) Reflect.call(inventory, "getContainerSize")).intValue());
            for (int i = 0; i < size; i++) {
                Object stack = Reflect.call(inventory, "getItem", i);
                if (expectedId.equals(idOfStack(stack))) {
                    int count = ((Number) Reflect.call(stack, "getCount")).intValue();
                    if (count > 0) {
                        Reflect.call(stack, "shrink", 1);
                        return true;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Uses the first two-parameter Component.translatable, with an empty argument array, and falls
     * back to a literal of the key. The true flag passed to displayClientMessage shows the text in
     * the overlay above the hotbar rather than in chat.
     */
    public static void send(Object player, String key) {
        try {
            Class<?> componentType = Class.forName("net.minecraft.network.chat.Component");
            Method translatable = null;
            for (Method method : componentType.getMethods())
                if (method.getName().equals("translatable") && method.getParameterCount() == 2) {
                    translatable = method;
                    break;
                }
            Object message = translatable != null
                    ? translatable.invoke(null, key, new Object[0])
                    : Reflect.staticCall("net.minecraft.network.chat.Component", "literal", key);
            Method display = null;
            for (Method method : player.getClass().getMethods())
                if (method.getName().equals("displayClientMessage") && method.getParameterCount() == 2) {
                    display = method;
                    break;
                }
            if (display != null) display.invoke(player, message, Boolean.TRUE);
        } catch (Throwable ignored) {
        }
    }
}
