/*
 * Repairs the displayed name of mobs that carry a stored warfare name in their tag. A periodic
 * tick calls fix on server-side mobs every 200 ticks until the tag records the repair as complete.
 * For the exact Vampirism advanced hunter and vampire classes, fix reads their synced name and
 * texture by reflection and matches them against the supporter list for that faction, filling in a
 * missing texture. Other mobs simply get the stored name. The result is written back to the tag
 * and to the mob's visible custom name.
 */
package co.ralsaren.warfare;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public final class IdentityPatch {
    private record SupporterIdentity(String name, String texture) {}

    private static final String KEY = "vco_warfare_name";
    /**
     * This flag is set true after a pass that ends with a usable texture, or after the first pass
     * for mobs outside the exact-class path; tick stops calling fix once it is true.
     */
    private static final String FIXED = "vco_identity_reconciled_050";
    private static final String HUNTER = "de.teamlapen.vampirism.entity.hunter.AdvancedHunterEntity";
    private static final String VAMPIRE = "de.teamlapen.vampirism.entity.vampire.AdvancedVampireEntity";
    /**
     * Makes the reflection failure message print once per run instead of on every fix.
     */
    private static boolean logged;

    private IdentityPatch() {}

    public static void tick(Entity entity) {
        if (!(entity instanceof Mob mob) || entity.tickCount % 200 != 0 || mob.level().isClientSide()) return;
        CompoundTag tag = WarfareFactions.tag(mob);
        if (tag.contains(KEY) && !tag.getBoolean(FIXED)) fix(mob);
    }

    public static void fix(Mob mob) {
        if (mob.level().isClientSide()) return;
        CompoundTag tag = WarfareFactions.tag(mob);
        if (!tag.contains(KEY)) return;

        String name = tag.getString(KEY);
        if (name == null || name.isBlank()) return;

        int faction = WarfareFactions.faction(mob);
        // Factions 0 and 1 pair with the hunter and vampire classes; faction 2 never takes the
        // reflective path.
        if (faction < 0 || faction > 2) return;

        String className = mob.getClass().getName();
        boolean exactVampirism = (faction == 0 && className.equals(HUNTER)) || (faction == 1 && className.equals(VAMPIRE));
        // complete starts true outside the exact classes, so those mobs are marked done after one
        // pass.
        boolean complete = !exactVampirism;

        if (exactVampirism) {
            try {
                EntityDataAccessor<String> nameKey = key(mob.getClass(), "NAME");
                EntityDataAccessor<String> textureKey = key(mob.getClass(), "TEXTURE");
                String currentName = mob.getEntityData().get(nameKey);
                String currentTexture = mob.getEntityData().get(textureKey);

                List<SupporterIdentity> supporters = supporters(faction);
                SupporterIdentity selected = null;
                // A valid current texture takes precedence, then a valid name. Only when both are
                // unusable is a supporter picked from the UUID hash, so a given mob draws the same
                // entry from the same list. For example, a hash of -7 with 5 supporters gives
                // floorMod index 3.
                if (valid(currentTexture)) {
                    for (SupporterIdentity candidate : supporters)
                        if (currentTexture.equalsIgnoreCase(candidate.texture)) {
                            selected = candidate;
                            break;
                        }
                } else if (valid(currentName)) {
                    for (SupporterIdentity candidate : supporters)
                        if (currentName.equalsIgnoreCase(candidate.name)) {
                            selected = candidate;
                            break;
                        }
                } else if (!supporters.isEmpty()) {
                    selected = supporters.get(Math.floorMod(mob.getUUID().hashCode(), supporters.size()));
                }

                if (selected != null) {
                    name = selected.name;
                    // Only an unusable texture is overwritten, and completion then depends on
                    // whether a valid texture is now present.
                    if (!valid(currentTexture) && valid(selected.texture)) {
                        mob.getEntityData().set(textureKey, selected.texture);
                        currentTexture = selected.texture;
                    }
                    complete = valid(currentTexture);
                } else if (valid(currentName)) {
                    name = currentName;
                }

                if (!name.equals(currentName)) mob.getEntityData().set(nameKey, name);
            } catch (ReflectiveOperationException | SecurityException exception) {
                if (!logged) {
                    logged = true;
                    System.err.println("[VCO] Supporter name/skin repair unavailable: " + exception);
                }
            }
        }

        if (!name.equals(tag.getString(KEY))) tag.putString(KEY, name);
        if (faction == 2) tag.putString("vco_advanced_werewolf_name", name);
        Component custom = mob.getCustomName();
        if (custom == null || !name.equals(custom.getString()))
            mob.setCustomName(Component.literal(name).withStyle(ChatFormatting.WHITE));
        else mob.setCustomName(Component.literal(name).withStyle(ChatFormatting.WHITE));
        mob.setCustomNameVisible(true);
        tag.putBoolean(FIXED, complete);
    }

    /**
     * Reads a static field declared on exactly this class, not on a superclass; getDeclaredField
     * throws if the field is absent.
     */
    private static EntityDataAccessor<String> key(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        EntityDataAccessor<String> accessor = (EntityDataAccessor<String>) field.get(null);
        return accessor;
    }

    private static boolean valid(String value) {
        // Null, blank, and "none" in any letter case all count as unusable.
        return value != null && !value.isBlank() && !"none".equalsIgnoreCase(value);
    }

    /**
     * Keeps supporters whose faction equals the hunter id for faction 0 and the vampire id
     * otherwise, dropping entries without a usable name and texture. Accessor methods are looked
     * up per entry, and try-with-resources closes the stream.
     */
    private static List<SupporterIdentity> supporters(int faction) throws ReflectiveOperationException {
        Class<?> manager = Class.forName("de.teamlapen.vampirism.util.SupporterManager");
        Class<?> reference = Class.forName("de.teamlapen.vampirism.api.VReference");
        Object wanted = reference.getField(faction == 0 ? "HUNTER_FACTION_ID" : "VAMPIRE_FACTION_ID").get(null);
        ArrayList<SupporterIdentity> result = new ArrayList<>();
        try (Stream<?> stream = (Stream<?>) manager.getMethod("getSupporter").invoke(null)) {
            for (Object supporter : stream.toList()) {
                Class<?> type = supporter.getClass();
                Method factionMethod = type.getMethod("faction");
                if (!wanted.equals(factionMethod.invoke(supporter))) continue;
                String name = (String) type.getMethod("name").invoke(supporter);
                String texture = (String) type.getMethod("texture").invoke(supporter);
                if (valid(name) && valid(texture)) result.add(new SupporterIdentity(name, texture));
            }
        }
        return result;
    }
}
