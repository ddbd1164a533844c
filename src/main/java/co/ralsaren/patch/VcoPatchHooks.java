/*
 * Static hooks that patched game code calls to classify entities by faction, to apply village
 * totem buffs and raid effects, to scale fear damage, and to check crafting recipes and inputs for
 * totem cores. Every outside type is reached by reflection through invoke, invokeStatic,
 * staticField and declaredMethod, so a missing class or method shows up as a Throwable. The hooks
 * catch it and then do nothing, return false or empty, or fall back to a weaker test. Factions
 * pass between hooks as ints from faction and factionObject, and village data is read from a
 * per-level store keyed by the totem's packed block position. No state is kept between calls.
 */
package co.ralsaren.patch;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VcoPatchHooks {
    private VcoPatchHooks() {
    }

    // Level 6 cores are handled as level 5.
    public static int normalizeCoreLevel(int requestedLevel) {
        // Example: 6 and 5 both give 5, while 4 and 7 pass through unchanged.
        return requestedLevel == 5 || requestedLevel == 6 ? 5 : requestedLevel;
    }

    // Returns 0 for hunters, 1 for vampires, 2 for werewolves, -1 if unknown.
    public static int faction(Object entity) {
        if (entity == null)
            return -1;
        // Players are checked first through their faction handler; each later stage runs only when
        // every earlier one threw or gave -1.
        try {
            Class<?> playerClass = Class.forName("net.minecraft.world.entity.player.Player");
            if (playerClass.isInstance(entity)) {
                Object handler = invokeStatic("de.teamlapen.vampirism.entity.factions.FactionPlayerHandler", "get", entity);
                if (handler != null) {
                    try {
                        int value = factionObject(invoke(handler, "getCurrentFaction"));
                        if (value >= 0)
                            return value;
                    } catch (Throwable ignored) {
                    }
                    // The lord faction is only a fallback for when the current faction is null or
                    // unmatched.
                    try {
                        int value = factionObject(invoke(handler, "getLordFaction"));
                        if (value >= 0)
                            return value;
                    } catch (Throwable ignored) {
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        try {
            // The registry lookup applies to every entity, including a player whose handler gave
            // nothing usable.
            Object registry = invokeStatic("de.teamlapen.vampirism.api.VampirismAPI", "factionRegistry");
            Object faction = invoke(registry, "getFaction", entity);
            int value = factionObject(faction);
            if (value >= 0)
                return value;
        } catch (Throwable ignored) {
        }
        try {
            Object type = invoke(entity, "getType");
            Class<?> registriesClass = Class.forName("net.minecraft.core.registries.BuiltInRegistries");
            Object registry = registriesClass.getField("ENTITY_TYPE").get(null);
            // The registry key is lowercased, and the checks run in order, so an id holding both
            // words, such as "vampire_hunter", returns 0.
            String id = String.valueOf(invoke(registry, "getKey", type)).toLowerCase(Locale.ROOT);
            if (id.contains("hunter"))
                return 0;
            if (id.contains("vampire"))
                return 1;
            if (id.contains("werewolf") || id.contains("lycan"))
                return 2;
        } catch (Throwable ignored) {
        }
        try {
            // As the last resort the simple class name is used; "vampirismob" does not contain
            // "vampire", so it needs its own equality test.
            String className = entity.getClass().getSimpleName().toLowerCase(Locale.ROOT);
            if (className.contains("hunter"))
                return 0;
            if (className.contains("vampire") || className.equals("vampirismob"))
                return 1;
            if (className.contains("werewolf") || className.contains("lycan"))
                return 2;
        } catch (Throwable ignored) {
        }
        return -1;
    }

    private static int factionObject(Object faction) {
        if (faction == null)
            return -1;
        try {
            // All three identity checks share one try, so if looking up any constant throws, the
            // later constants are skipped and the id text decides.
            if (faction == staticField("de.teamlapen.vampirism.api.VReference", "HUNTER_FACTION"))
                return 0;
            if (faction == staticField("de.teamlapen.vampirism.api.VReference", "VAMPIRE_FACTION"))
                return 1;
            if (faction == staticField("de.teamlapen.werewolves.api.WReference", "WEREWOLF_FACTION"))
                return 2;
        } catch (Throwable ignored) {
        }
        try {
            // The id text is matched by substring, and hunter is tested before vampire and
            // werewolf, so the first word found in that order wins.
            Object id = invoke(faction, "getID");
            String text = String.valueOf(id).toLowerCase(Locale.ROOT);
            if (text.endsWith(":hunter") || text.contains("hunter"))
                return 0;
            if (text.endsWith(":vampire") || text.contains("vampire"))
                return 1;
            if (text.endsWith(":werewolf") || text.contains("werewolf"))
                return 2;
        } catch (Throwable ignored) {
        }
        return -1;
    }

    /**
     * Gives each living player of the controlling faction inside the village area the buffs stored
     * in the village record. It stops early unless the level is a server level, the capturing
     * faction is not null, the tier is at least 2 and the controller resolves.
     */
    public static void applyDefenderPlayerBuffs(Object totem) {
        try {
            if (totem == null)
                return;
            Object level = invoke(totem, "getLevel");
            if (level == null)
                return;
            Class<?> serverLevelClass = Class.forName("net.minecraft.server.level.ServerLevel");
            if (!serverLevelClass.isInstance(level))
                return;
            if (invoke(totem, "getCapturingFaction") == null)
                return;
            Object pos = invoke(totem, "getBlockPos");
            // The packed position is the key for the village record in the per-level store;
            // applyRaidSpecialEffects reads the same key.
            long key = ((Number) invoke(pos, "asLong")).longValue();
            Object store = invokeStatic("co.ralsaren.totem.TotemStore", "get", level);
            Object village = invoke(store, "village", key);
            // intValue turns a non-number into -1, so a record without a Tier stops here.
            int tier = intValue(invoke(village, "getInt", "Tier"));
            if (tier < 2)
                return;
            int controller = factionObject(invoke(totem, "getControllingFaction"));
            if (controller < 0)
                return;
            int buff1 = intValue(invoke(village, "getInt", "Buff1"));
            int buff2 = intValue(invoke(village, "getInt", "Buff2"));
            int buff3 = intValue(invoke(village, "getInt", "Buff3"));
            // Stops when no slot unlocked by the tier holds a positive buff. Example: tier 4 with
            // Buff1 0 and Buff2 3 returns, because slot 2 needs tier 5.
            if (buff1 <= 0 && (tier < 5 || buff2 <= 0) && (tier < 6 || buff3 <= 0))
                return;
            Object area = invoke(totem, "getVillageArea");
            Class<?> playerClass = Class.forName("net.minecraft.server.level.ServerPlayer");
            Object value = invoke(level, "getEntitiesOfClass", playerClass, area);
            if (!(value instanceof Iterable<?> iterable))
                return;
            Object buffs = staticField("co.ralsaren.totem.TotemService", "BUFFS");
            if (!(buffs instanceof List<?> buffList))
                return;
            Class<?> defenderClass = Class.forName("co.ralsaren.totem.TotemDefenderPlayerBuffs");
            // The method is matched by name and by a count of three parameters only.
            Method applySelected = declaredMethod(defenderClass, "applySelected", 3);
            applySelected.setAccessible(true);
            for (Object player : iterable) {
                // The faction is resolved again for each player, and players whose faction is -1
                // never match a controller of 0 or above.
                if (!alive(player) || faction(player) != controller)
                    continue;
                // Slots 1, 2 and 3 need tiers 2, 5 and 6, so a tier 6 village with all three buffs
                // set makes three calls per player.
                if (tier >= 2 && buff1 > 0)
                    applySelected.invoke(null, player, buffList, buff1);
                if (tier >= 5 && buff2 > 0)
                    applySelected.invoke(null, player, buffList, buff2);
                if (tier >= 6 && buff3 > 0)
                    applySelected.invoke(null, player, buffList, buff3);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Applies one special protection effect to raiders tagged for this village. This happens only
     * for bad omen raids whose capturing faction differs from the controller, on a village of tier
     * 5 or more whose Level6CoreFaction equals the controller and whose SpecialProtection fits
     * that controller.
     */
    public static void applyRaidSpecialEffects(Object raid) {
        try {
            if (raid == null)
                return;
            Object level = invoke(raid, "getLevel");
            if (level == null)
                return;
            Class<?> serverLevelClass = Class.forName("net.minecraft.server.level.ServerLevel");
            if (!serverLevelClass.isInstance(level))
                return;
            Object capturer = invoke(raid, "getCapturingFaction");
            if (capturer == null)
                return;
            if (!Boolean.TRUE.equals(invoke(raid, "isRaidTriggeredByBadOmen")))
                return;
            int controller = factionObject(invoke(raid, "getControllingFaction"));
            int capturing = factionObject(capturer);
            if (controller < 0 || capturing < 0 || controller == capturing)
                return;
            Object pos = invoke(raid, "getBlockPos");
            long key = ((Number) invoke(pos, "asLong")).longValue();
            Object store = invokeStatic("co.ralsaren.totem.TotemStore", "get", level);
            Object village = invoke(store, "village", key);
            int tier = intValue(invoke(village, "getInt", "Tier"));
            if (tier < 5)
                return;
            // Presence is checked before reading, so a record without this entry stops the hook
            // instead of being compared.
            if (!boolValue(invoke(village, "contains", "Level6CoreFaction")))
                return;
            int owningCore = intValue(invoke(village, "getInt", "Level6CoreFaction"));
            if (owningCore != controller)
                return;
            int special = intValue(invoke(village, "getInt", "SpecialProtection"));
            // Example: controller 1 passes only with SpecialProtection 7, and controller 0 passes
            // with 5 or 6.
            if (!validProtection(controller, special))
                return;
            Object area = invoke(raid, "getVillageArea");
            Class<?> livingClass = Class.forName("net.minecraft.world.entity.LivingEntity");
            Object value = invoke(level, "getEntitiesOfClass", livingClass, area);
            if (!(value instanceof Iterable<?> iterable))
                return;
            // The key ties aggressor tags to this dimension and totem position. It must match the
            // string written into an entity's "vco_raid_key" tag.
            String raidKey = invoke(invoke(level, "dimension"), "location") + ":" + key;
            Class<?> effectsClass = Class.forName("co.ralsaren.totem.TotemPlayerEffects");
            Method getGarlic = declaredMethod(effectsClass, "getGarlicHolder", 0);
            getGarlic.setAccessible(true);
            Method getAconite = declaredMethod(effectsClass, "getAconiteHolder", 0);
            getAconite.setAccessible(true);
            Method applyEffect = declaredMethod(effectsClass, "applyEffect", 4);
            applyEffect.setAccessible(true);
            Class<?> fearClass = Class.forName("co.ralsaren.effects.FearEffects");
            Method applyFear = declaredMethod(fearClass, "applyFear", 4);
            applyFear.setAccessible(true);
            // The holders are fetched once before the loop, and only for a hunter controller with
            // the matching special value; otherwise they stay null.
            Object garlic = controller == 0 && special == 5 ? getGarlic.invoke(null) : null;
            Object aconite = controller == 0 && special == 6 ? getAconite.invoke(null) : null;
            for (Object entity : iterable) {
                if (!alive(entity))
                    continue;
                int entityFaction = faction(entity);
                boolean raidAggressor = taggedRaidAggressor(entity, raidKey);
                // Only a living entity that carries this raid's aggressor tag and belongs to the
                // capturing faction goes on.
                if (!raidAggressor || entityFaction != capturing || entityFaction == controller)
                    continue;
                // Each branch pairs controller, special value and target faction. Example:
                // controller 0, special 6 and a werewolf entity (2) get the aconite effect with
                // arguments 60 and 0, while controller 2 with special 8 gets fear with the flag
                // false.
                if (controller == 0 && special == 5 && entityFaction == 1 && garlic != null)
                    applyEffect.invoke(null, entity, garlic, 60, 0);
                else if (controller == 0 && special == 6 && entityFaction == 2 && aconite != null)
                    applyEffect.invoke(null, entity, aconite, 60, 0);
                else if (controller == 1 && special == 7)
                    applyFear.invoke(null, entity, true, 0, 60);
                else if (controller == 2 && special == 8)
                    applyFear.invoke(null, entity, false, 0, 60);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Raises damage by half when a vampire attacker hits a target that has the vampire fear
     * effect, or a werewolf attacker hits a target that has the werewolf fear effect. The attacker
     * is the entity of the event's damage source.
     */
    public static void applyFearDamage(Object event) {
        try {
            if (event == null)
                return;
            Object target = invoke(event, "getEntity");
            Object source = invoke(event, "getSource");
            Object attacker = invoke(source, "getEntity");
            if (target == null || attacker == null)
                return;
            int attackerFaction = faction(attacker);
            boolean vampireFear = attackerFaction == 1 && hasFear(target, true);
            boolean werewolfFear = attackerFaction == 2 && hasFear(target, false);
            if (!vampireFear && !werewolfFear)
                return;
            float amount = ((Number) invoke(event, "getAmount")).floatValue();
            // Example: 4.0 becomes 6.0; zero and negative amounts stay unchanged.
            if (amount > 0)
                invoke(event, "setAmount", amount * 1.5f);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Reads the VAMPIRE or WEREWOLF field of the fear class and asks the target whether it has
     * that effect. A null effect, a non-Boolean reply or any exception gives false.
     */
    private static boolean hasFear(Object target, boolean vampire) {
        try {
            Class<?> fearClass = Class.forName("co.ralsaren.effects.FearEffects");
            Field field = fearClass.getDeclaredField(vampire ? "VAMPIRE" : "WEREWOLF");
            field.setAccessible(true);
            Object effect = field.get(null);
            if (effect == null)
                return false;
            Object value = invoke(target, "hasEffect", effect);
            return value instanceof Boolean b && b;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean validProtection(int controller, int special) {
        return (controller == 0 && (special == 5 || special == 6))
                || (controller == 1 && special == 7)
                || (controller == 2 && special == 8);
    }

    /**
     * resultItemId returns "" on any failure, and "" never equals these ids, so an unreadable
     * recipe counts as not hidden.
     */
    public static boolean isHiddenRecipe(Object recipe) {
        String id = resultItemId(recipe);
        return "vco_hunter_patrols:vampire_totem_core".equals(id)
                || "vco_hunter_patrols:garlic_totem_core".equals(id)
                || "vco_hunter_patrols:wolf_village_core".equals(id);
    }

    public static boolean isVampireCoreRecipe(Object recipe) {
        return "vco_hunter_patrols:vampire_totem_core".equals(resultItemId(recipe));
    }

    // Requires exactly two filled blood bottles and one full blood container.
    public static boolean validateVampireCoreInput(Object craftingContainer) {
        // Items other than the two blood items are neither counted nor rejected. Example: two
        // filled bottles, one full container and anything else pass; three bottles fail on the
        // count.
        int bottles = 0;
        int fullContainers = 0;
        try {
            int size = intValue(invoke(craftingContainer, "size"));
            for (int i = 0; i < size; i++) {
                Object stack = invoke(craftingContainer, "getItem", i);
                String id = stackItemId(stack);
                if ("vampirism:blood_bottle".equals(id)) {
                    bottles++;
                    // The first unfilled bottle or non-full container ends the scan with false.
                    if (!isFilledBloodBottle(stack)) {
                        return false;
                    }
                } else if ("vampirism:blood_container".equals(id)) {
                    fullContainers++;
                    if (!isFullBloodContainer(stack)) {
                        return false;
                    }
                }
            }
        } catch (Throwable t) {
            // Any reflective failure while reading the grid rejects the input.
            return false;
        }
        return bottles == 2 && fullContainers == 1;
    }

    /**
     * Falls back in steps. A fluid handler with positive capacity must be full. Otherwise a
     * component amount, when known, must reach the known capacity or else just be positive.
     * Otherwise any difference from the item's default components counts as filled. Example: 250
     * of 500 gives false.
     */
    private static boolean isFilledBloodBottle(Object stack) {
        FluidInfo fluid = fluidInfo(stack);
        if (fluid != null && fluid.capacity() > 0)
            return fluid.amount() > 0 && fluid.amount() >= fluid.capacity();
        ComponentFluidInfo components = componentFluidInfo(stack);
        if (components.amount() >= 0) {
            if (components.capacity() > 0)
                return components.amount() > 0 && components.amount() >= components.capacity();
            return components.amount() > 0;
        }
        return hasNonDefaultComponents(stack);
    }

    /**
     * A fluid handler's summed amount must equal 12600 exactly, whatever its capacity. Without a
     * handler the component amount decides. Without that, the stack must differ from its defaults
     * and its text must show 12600 after a fluid keyword.
     */
    private static boolean isFullBloodContainer(Object stack) {
        FluidInfo fluid = fluidInfo(stack);
        if (fluid != null)
            return fluid.amount() == 12_600;
        ComponentFluidInfo components = componentFluidInfo(stack);
        if (components.amount() >= 0)
            return components.amount() == 12_600;
        String text = componentStateText(stack);
        return hasNonDefaultComponents(stack) && containsAmount12600(text);
    }

    /**
     * The reflective scan runs first, and the text parse fills in only the value that is still -1.
     * Example: if the scan finds nothing and the text holds "amount=500", amount becomes 500.
     */
    private static ComponentFluidInfo componentFluidInfo(Object stack) {
        int amount = -1;
        int capacity = -1;
        try {
            Object components = invoke(stack, "getComponents");
            // The identity set tracks objects by reference, so objects with custom equals stay
            // apart and cycles end.
            AmountPair pair = scanAmountObject(components, Collections.newSetFromMap(new IdentityHashMap<>()), 0);
            amount = pair.amount();
            capacity = pair.capacity();
        } catch (Throwable ignored) {
        }
        String text = componentStateText(stack);
        if (amount < 0)
            amount = parseNamedNumber(text, "amount", "fluid", "blood", "content", "contents");
        if (capacity < 0)
            capacity = parseNamedNumber(text, "capacity", "max", "maximum");
        return new ComponentFluidInfo(amount, capacity);
    }

    // Walks the object graph (up to depth 5) looking for amount/capacity-like fields.
    private static AmountPair scanAmountObject(Object value, Set<Object> seen, int depth) {
        // The depth limit and the seen set keep the walk finite on deep or cyclic graphs.
        if (value == null || depth > 5 || seen.contains(value))
            return new AmountPair(-1, -1);
        Class<?> type = value.getClass();
        // Bare numbers give nothing here; a number counts only when read from a field with a
        // matching name.
        if (type.isPrimitive() || value instanceof String || value instanceof Number || value instanceof Enum<?>)
            return new AmountPair(-1, -1);
        // The object is marked before descending, so a path back to it stops at once.
        seen.add(value);
        int amount = -1;
        int capacity = -1;
        // For each entry the larger of the key and value results is taken, but only until a value
        // is set. Example: key -1 and value 300 set amount to 300, and later entries leave it
        // alone.
        if (value instanceof Map<?, ?> map) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                AmountPair key = scanAmountObject(entry.getKey(), seen, depth + 1);
                AmountPair child = scanAmountObject(entry.getValue(), seen, depth + 1);
                if (amount < 0) amount = Math.max(key.amount(), child.amount());
                if (capacity < 0) capacity = Math.max(key.capacity(), child.capacity());
            }
            return new AmountPair(amount, capacity);
        }
        if (value instanceof Iterable<?> iterable) {
            for (Object child : iterable) {
                AmountPair childPair = scanAmountObject(child, seen, depth + 1);
                if (amount < 0 && childPair.amount() >= 0) amount = childPair.amount();
                if (capacity < 0 && childPair.capacity() >= 0) capacity = childPair.capacity();
            }
            return new AmountPair(amount, capacity);
        }
        if (type.isArray()) {
            int length = Array.getLength(value);
            for (int i = 0; i < length; i++) {
                AmountPair child = scanAmountObject(Array.get(value, i), seen, depth + 1);
                if (amount < 0 && child.amount() >= 0) amount = child.amount();
                if (capacity < 0 && child.capacity() >= 0) capacity = child.capacity();
            }
            return new AmountPair(amount, capacity);
        }
        for (Field field : allFields(type)) {
            if (Modifier.isStatic(field.getModifiers()))
                continue;
            String name = field.getName().toLowerCase(Locale.ROOT);
            try {
                field.setAccessible(true);
                Object child = field.get(value);
                if (child instanceof Number number) {
                    int n = number.intValue();
                    // A matching numeric field overwrites any amount set earlier, while nested
                    // results below fill only slots that are still -1.
                    if (isAmountName(name) && n >= 0) amount = n;
                    if (isCapacityName(name) && n >= 0) capacity = n;
                    continue;
                }
                AmountPair childPair = scanAmountObject(child, seen, depth + 1);
                if (amount < 0 && childPair.amount() >= 0) amount = childPair.amount();
                if (capacity < 0 && childPair.capacity() >= 0) capacity = childPair.capacity();
            } catch (Throwable ignored) {
            }
        }
        return new AmountPair(amount, capacity);
    }

    /**
     * The list runs from the subclass up through its superclasses, stopping before Object, and
     * includes private and static fields; scanAmountObject skips the static ones.
     */
    private static List<Field> allFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass()) {
            try {
                Collections.addAll(fields, current.getDeclaredFields());
            } catch (Throwable ignored) {
            }
        }
        return fields;
    }

    /**
     * Names arrive lowercased, so "fluidAmount" in code matches here as "fluidamount".
     */
    private static boolean isAmountName(String name) {
        return name.equals("amount") || name.equals("fluidamount") || name.equals("bloodamount") || name.equals("content") || name.equals("contents");
    }

    private static boolean isCapacityName(String name) {
        return name.equals("capacity") || name.equals("maxamount") || name.equals("maxblood") || name.equals("maxbloodamount") || name.equals("maximum");
    }

    // Finds the first number following one of the given names within 48 characters.
    private static int parseNamedNumber(String text, String... names) {
        if (text == null)
            return -1;
        String lower = text.toLowerCase(Locale.ROOT);
        for (String name : names) {
            int index = 0;
            String lowerName = name.toLowerCase(Locale.ROOT);
            while ((index = lower.indexOf(lowerName, index)) >= 0) {
                int start = Math.min(lower.length(), index + lowerName.length() + 48);
                String window = lower.substring(index + lowerName.length(), start);
                // Separator characters must come right before the digits. The limit of nine digits
                // keeps the number within int range.
                Matcher matcher = Pattern.compile("[-=:>\\s]+([0-9]{1,9})").matcher(window);
                if (matcher.find()) {
                    try {
                        return Integer.parseInt(matcher.group(1));
                    } catch (NumberFormatException ignored) {
                    }
                }
                index += lowerName.length();
            }
        }
        return -1;
    }

    private static boolean containsAmount12600(String text) {
        if (text == null)
            return false;
        String lower = text.toLowerCase(Locale.ROOT);
        // A keyword, at most 48 non-digit characters, then 12600 not followed by another digit.
        // Example: "blood=12600}" matches, while "amount=126000" does not, and neither does
        // "amount=5, 12600", because a digit lies in between.
        return lower.matches("(?s).*(?:amount|blood|fluid|content|contents)[^0-9]{0,48}12600(?:[^0-9].*|$)");
    }

    /**
     * Joins the components, the component patch and the stack's own text; a part whose call throws
     * is left out.
     */
    private static String componentStateText(Object stack) {
        StringBuilder builder = new StringBuilder();
        try {
            builder.append(String.valueOf(invoke(stack, "getComponents")));
        } catch (Throwable ignored) {
        }
        try {
            builder.append(' ').append(String.valueOf(invoke(stack, "getComponentsPatch")));
        } catch (Throwable ignored) {
        }
        try {
            builder.append(' ').append(String.valueOf(stack));
        } catch (Throwable ignored) {
        }
        return builder.toString();
    }

    /**
     * Compares the stack with its item's default instance, first by full components and then by
     * patch. Any failure gives false.
     */
    private static boolean hasNonDefaultComponents(Object stack) {
        try {
            Object item = invoke(stack, "getItem");
            Object defaultStack = invoke(item, "getDefaultInstance");
            Object current = invoke(stack, "getComponents");
            Object defaults = invoke(defaultStack, "getComponents");
            if (!Objects.equals(current, defaults)) {
                return true;
            }
            Object patch = invoke(stack, "getComponentsPatch");
            Object defaultPatch = invoke(defaultStack, "getComponentsPatch");
            return !Objects.equals(patch, defaultPatch);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Tries a two-argument getCapability with a null context first, then a one-argument form. Tank
     * amounts and capacities are summed with negatives clamped to 0. Example: tanks of 1000 and
     * 500 give capacity 1500. Null means no handler or a failed lookup.
     */
    private static FluidInfo fluidInfo(Object stack) {
        try {
            Class<?> fluidHandlerClass = Class.forName("net.neoforged.neoforge.capabilities.Capabilities$FluidHandler");
            Object itemCapability = fluidHandlerClass.getField("ITEM").get(null);
            Object handler = null;
            try {
                handler = invoke(stack, "getCapability", itemCapability, null);
            } catch (Throwable ignored) {
                try {
                    handler = invoke(stack, "getCapability", itemCapability);
                } catch (Throwable ignored2) {
                }
            }
            if (handler == null)
                return null;
            int tanks = intValue(invoke(handler, "getTanks"));
            int amount = 0;
            int capacity = 0;
            for (int i = 0; i < tanks; i++) {
                int tankCapacity = intValue(invoke(handler, "getTankCapacity", i));
                Object fluid = invoke(handler, "getFluidInTank", i);
                int fluidAmount = intValue(invoke(fluid, "getAmount"));
                capacity += Math.max(0, tankCapacity);
                amount += Math.max(0, fluidAmount);
            }
            return new FluidInfo(amount, capacity);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Walks up from the recipe's class to the first class that declares a field named result, and
     * reads the item id of that stack.
     */
    private static String resultItemId(Object recipe) {
        if (recipe == null)
            return "";
        try {
            Field field = null;
            Class<?> current = recipe.getClass();
            while (current != null) {
                try {
                    field = current.getDeclaredField("result");
                    break;
                } catch (NoSuchFieldException ignored) {
                    current = current.getSuperclass();
                }
            }
            if (field == null)
                return "";
            field.setAccessible(true);
            return stackItemId(field.get(recipe));
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * String.valueOf gives "null" when the registry returns no key, so that value never matches a
     * real id either.
     */
    private static String stackItemId(Object stack) {
        if (stack == null)
            return "";
        try {
            Object item = invoke(stack, "getItem");
            Class<?> registriesClass = Class.forName("net.minecraft.core.registries.BuiltInRegistries");
            Object registry = registriesClass.getField("ITEM").get(null);
            Object key = invoke(registry, "getKey", item);
            return String.valueOf(key);
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * The tag comes from the warfare helper when that call succeeds, and from the entity's
     * persistent data otherwise. The aggressor flag must be true and the stored key must equal
     * raidKey exactly.
     */
    private static boolean taggedRaidAggressor(Object entity, String raidKey) {
        try {
            Object tag;
            try {
                tag = invokeStatic("co.ralsaren.warfare.WarfareFactions", "tag", entity);
            } catch (Throwable ignored) {
                tag = invoke(entity, "getPersistentData");
            }
            if (!boolValue(invoke(tag, "getBoolean", "vco_raid_aggressor"))) {
                return false;
            }
            Object value = invoke(tag, "getString", "vco_raid_key");
            return raidKey.equals(String.valueOf(value));
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean alive(Object entity) {
        try {
            // Only a Boolean true reply counts; a failed call counts as not alive.
            return Boolean.TRUE.equals(invoke(entity, "isAlive"));
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static int intValue(Object value) {
        // -1 stands for anything that is not a Number, including null, and that value fails every
        // tier and count check that callers use.
        return value instanceof Number n ? n.intValue() : -1;
    }

    private static boolean boolValue(Object value) {
        return value instanceof Boolean b && b;
    }

    /**
     * Public fields, inherited ones included, are tried first; otherwise a field declared on the
     * class itself is opened for access.
     */
    private static Object staticField(String className, String fieldName) throws Throwable {
        Class<?> clazz = Class.forName(className);
        Field field;
        try {
            field = clazz.getField(fieldName);
        } catch (NoSuchFieldException ignored) {
            field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
        }
        return field.get(null);
    }

    /**
     * Matches by name and parameter count only, walking superclasses, and returns the first match
     * found in the declared-method order.
     */
    private static Method declaredMethod(Class<?> clazz, String name, int params) throws NoSuchMethodException {
        for (Class<?> current = clazz; current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == params) {
                    return method;
                }
            }
        }
        throw new NoSuchMethodException(clazz.getName() + "." + name);
    }

    /**
     * Unwrapping InvocationTargetException means callers catch the target's own exception.
     */
    private static Object invokeStatic(String className, String methodName, Object... args) throws Throwable {
        Class<?> clazz = Class.forName(className);
        Method method = find(clazz, methodName, true, args);
        method.setAccessible(true);
        try {
            return method.invoke(null, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private static Object invoke(Object target, String methodName, Object... args) throws Throwable {
        // A null target throws with the method name, and the caller's catch turns that into its
        // fallback.
        if (target == null)
            throw new NullPointerException(methodName);
        Method method = find(target.getClass(), methodName, false, args);
        method.setAccessible(true);
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    // Searches the class hierarchy and its interfaces for a method whose parameters accept the given arguments.
    private static Method find(Class<?> owner, String methodName, boolean staticMethod, Object[] args) throws NoSuchMethodException {
        // Each class's own methods are checked before its interfaces, which are searched
        // recursively. The first method whose parameters all accept the arguments wins.
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.getName().equals(methodName) || m.getParameterCount() != args.length)
                    continue;
                if (staticMethod != Modifier.isStatic(m.getModifiers()))
                    continue;
                Class<?>[] params = m.getParameterTypes();
                boolean ok = true;
                for (int i = 0; i < params.length; i++) {
                    if (!compatible(params[i], args[i])) {
                        ok = false;
                        break;
                    }
                }
                if (ok)
                    return m;
            }
            for (Class<?> iface : c.getInterfaces()) {
                try {
                    return find(iface, methodName, staticMethod, args);
                } catch (NoSuchMethodException ignored) {
                }
            }
        }
        throw new NoSuchMethodException(owner.getName() + "." + methodName + "/" + args.length);
    }

    /**
     * Null fits only reference types. A primitive parameter needs the exact wrapper: a Long, such
     * as the boxed position key, fits long, but an Integer does not.
     */
    private static boolean compatible(Class<?> type, Object arg) {
        if (arg == null)
            return !type.isPrimitive();
        if (type.isInstance(arg))
            return true;
        if (!type.isPrimitive())
            return type.isAssignableFrom(arg.getClass());
        if (type == int.class) return arg instanceof Integer;
        if (type == long.class) return arg instanceof Long;
        if (type == float.class) return arg instanceof Float;
        if (type == double.class) return arg instanceof Double;
        if (type == boolean.class) return arg instanceof Boolean;
        if (type == byte.class) return arg instanceof Byte;
        if (type == short.class) return arg instanceof Short;
        if (type == char.class) return arg instanceof Character;
        return false;
    }

    /**
     * Totals summed across every tank of the fluid handler.
     */
    private record FluidInfo(int amount, int capacity) {
    }

    /**
     * -1 marks an amount or capacity that was not found.
     */
    private record ComponentFluidInfo(int amount, int capacity) {
    }

    /**
     * -1 marks a value the scan did not find in this subtree.
     */
    private record AmountPair(int amount, int capacity) {
    }
}
