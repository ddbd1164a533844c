/*
 * Adds a sixth village tier on top of the base totem actions. dispatch sends each action id to
 * handle, which either settles it itself (0 or 1) or returns -1 so the original action runs, after
 * which tier advancements are awarded. Per-village state (Tier, PaidVI0-4, Buff1-3, Debuff,
 * Debuff2, Guards) lives in the TotemStore compound for the totem position, and sync copies it
 * into the menu's ContainerData. Reaching tier six needs a lord-level-5 player wearing faction
 * gear, who pays the VI_PRICE amounts of VI_ITEMS over any number of deposits. During bad-omen
 * raids on tier-six villages, effects buffs the guards and applies the chosen debuff to marked
 * raiders.
 */
package co.ralsaren.totem;

import co.ralsaren.items.HolyGarlicTotemGate;
import co.ralsaren.patch.DefenderBuffHooks;
import co.ralsaren.warfare.WarfareFactions;

import de.teamlapen.vampirism.blockentity.TotemBlockEntity;
import de.teamlapen.vampirism.entity.factions.FactionPlayerHandler;

import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Sixth tier, implemented as an interception layer over the original totem actions.
 */
public final class TotemSix {
    /**
     * Counts paired by index with VI_ITEMS, so index 1 asks for 64 of the second item.
     */
    public static final int[] VI_PRICE = {1, 64, 3, 32, 12};
    /**
     * Resolved from the item registry when the class loads; the order must match VI_PRICE and the
     * PaidVI0..PaidVI4 keys.
     */
    public static final Item[] VI_ITEMS = {item("vampirism", "mother_core"), item("vampirism", "human_heart"),
            item("vampirism", "vampire_book"), item("vampirism", "vampire_blood_bottle"),
            item("vampirism", "blood_infused_iron_block")};

    private TotemSix() {
    }

    /**
     * Pads an upgrade table to six rows by adding an all-zero row at index 5; tables already six
     * or longer come back unchanged, so repeated calls never grow them.
     */
    public static int[][] extendUpgrades(int[][] base) {
        if (base.length >= 6) return base;
        int[][] next = Arrays.copyOf(base, 6);
        next[5] = new int[5];
        return next;
    }

    /**
     * Appends 14 as the index-6 (tier six) entry of a per-tier table; as with the other pads, a
     * table of seven or more is returned as is.
     */
    public static int[] extendNormal(int[] base) {
        if (base.length >= 7) return base;
        int[] next = Arrays.copyOf(base, 7);
        next[6] = 14;
        return next;
    }

    /**
     * Same padding as extendNormal, but with 7 for tier six.
     */
    public static int[] extendAdvanced(int[] base) {
        if (base.length >= 7) return base;
        int[] next = Arrays.copyOf(base, 7);
        next[6] = 7;
        return next;
    }

    private static Item item(String namespace, String path) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(namespace, path));
    }

    private static void notice(ServerPlayer player, String key) {
        player.displayClientMessage(Component.translatable("vco.totem." + key), true);
    }

    /**
     * TotemStore.village creates and marks dirty an empty compound when none exists, so this never
     * yields null and a missing key reads as 0.
     */
    private static CompoundTag village(ServerLevel level, BlockPos pos) {
        return TotemStore.get(level).village(pos.asLong());
    }

    /**
     * Gives 0 when no totem block entity is at pos, otherwise the stored Tier clamped to 0..6.
     */
    public static int level(ServerPlayer player, BlockPos pos) {
        return !(player.serverLevel().getBlockEntity(pos) instanceof TotemBlockEntity)
                ? 0 : Math.clamp(village(player.serverLevel(), pos).getInt("Tier"), 0, 6);
    }

    /** Writes the sixth-tier state into ContainerData indices 2, 4 and 17-25. */
    public static void sync(ServerPlayer player, BlockPos pos, ContainerData data) {
        if (!(player.serverLevel().getBlockEntity(pos) instanceof TotemBlockEntity)) return;
        CompoundTag village = village(player.serverLevel(), pos);
        int level = Math.clamp(village.getInt("Tier"), 0, 6);
        // Index 2 holds the tier capped at five and doubled, so tier 6 sends 10; index 4 is only
        // overwritten, with 21, at tier six.
        data.set(2, Math.min(5, level) * 2);
        if (level == 6) data.set(4, 21);
        data.set(17, village.getInt("Buff3"));
        data.set(18, village.getInt("Debuff2"));
        // Counts only kind-3 guard entries, free and hired together.
        data.set(19, count(village, false, 3) + count(village, true, 3));
        for (int i = 0; i < 5; i++) data.set(20 + i, village.getInt("PaidVI" + i));
        // Index 25 is 1 only when index 7 is already nonzero and the player passes the equipment
        // check for their own faction, so index 7 must be filled before this call.
        data.set(25, data.get(7) != 0 && equipment(player, WarfareFactions.faction(player)) ? 1 : 0);
    }

    /**
     * Counts roster entries whose Hired flag equals hired; a negative kind counts every kind, and
     * an empty Guards compound gives 0.
     */
    private static int count(CompoundTag data, boolean hired, int kind) {
        int result = 0;
        CompoundTag guards = data.getCompound("Guards");
        for (String key : guards.getAllKeys()) {
            CompoundTag guard = guards.getCompound(key);
            if (guard.getBoolean("Hired") == hired && (kind < 0 || guard.getInt("Kind") == kind)) result++;
        }
        return result;
    }

    public static boolean dispatch(ServerPlayer player, BlockPos pos, int id) {
        int handled = handle(player, pos, id);
        if (handled >= 0) return handled == 1;
        // The tier is read before the original action so awardIfNew can tell which thresholds the
        // upgrade crossed.
        int before = level(player, pos);
        boolean changed = TotemService.actionOriginal(player, pos, id);
        if (changed && id == 10) awardIfNew(player, pos, before);
        return changed;
    }

    /** @return -1 to delegate to the unchanged first-five logic, otherwise 0/1. */
    public static int handle(ServerPlayer player, BlockPos pos, int id) {
        // A missing totem answers 0, so the original action is not tried either.
        BlockEntity entity = player.serverLevel().getBlockEntity(pos);
        if (!(entity instanceof TotemBlockEntity totem)) return 0;
        // Ids other than 10, 20-23 and 30-55 go to the original logic without the faction check
        // below.
        if (id != 10 && (id < 20 || id > 23) && (id < 30 || id > 55)) {
            return -1;
        }
        int faction = WarfareFactions.faction(player);
        // The player must belong to a faction, and it must match the totem's controlling faction.
        if (faction < 0 || faction != WarfareFactions.faction(totem.getControllingFaction())) return 0;
        TotemStore store = TotemStore.get(player.serverLevel());
        CompoundTag data = store.village(pos.asLong());
        int level = Math.clamp(data.getInt("Tier"), 0, 6);
        if (id == 10) {
            // Below tier five, id 10 is the base upgrade; at tier six it is refused.
            if (level < 5) return -1;
            if (level == 6) return 0;
            if (!equipment(player, faction)) return 0;
            TotemCoreSystem.invalidateWrongFaction(data, faction, store);
            boolean ready = true;
            for (int i = 0; i < VI_ITEMS.length; i++) {
                int paid = data.getInt("PaidVI" + i);
                // Takes only what is still owed and actually held; for example price 64, paid 40
                // and 30 held gives take 24 and paid 64. Partial payments stay stored across
                // calls.
                int take = Math.min(Math.max(0, VI_PRICE[i] - paid), available(player, VI_ITEMS[i]));
                remove(player, VI_ITEMS[i], take);
                data.putInt("PaidVI" + i, paid + take);
                ready &= paid + take >= VI_PRICE[i];
            }
            // The gate can change readiness after all items are counted.
            ready = HolyGarlicTotemGate.gate(ready, player, faction);
            if (ready) {
                // Equipment is checked again after the gate; on failure the deposits made so far
                // are kept and saved, and the call returns 0.
                if (!equipment(player, faction)) { store.setDirty(); return 0; }
                data.putInt("Tier", 6);
                for (int i = 0; i < VI_ITEMS.length; i++) data.remove("PaidVI" + i);
                notice(player, "secret_upgraded");
                award(player, "royal_village");
            } else notice(player, "deposited");
            store.setDirty();
            return 1;
        }
        // At tier six, hire ids 20-23 are refused once ten hired guards of any kind exist;
        // otherwise they fall through to -1 and the base logic.
        if (id >= 20 && id <= 23 && level == 6
                && count(data, true, -1) >= 10) return 0;
        // Maps ids to a buff slot and a value from 1 to 4: 30-33 set Buff1, 40-43 Buff2, 44-47
        // Buff3, so 45 gives Buff3 = 2. Ids 34-39 delegate, as does all of 30-47 below tier six.
        if (id >= 30 && id <= 47 && level == 6) {
            int slot;
            int value;
            if (id <= 33) {
                slot = 1;
                value = id - 29;
            } else if (id >= 40 && id <= 43) {
                slot = 2;
                value = id - 39;
            } else if (id >= 44 && id <= 47) {
                slot = 3;
                value = id - 43;
            } else {
                return -1;
            }
            if (slot == 3 && level < 6) return 0;
            String key = "Buff" + slot;
            // A value may sit in only one slot; picking one already held by another slot is
            // refused.
            for (int i = 1; i <= 3; i++) if (i != slot && data.getInt("Buff" + i) == value) return 0;
            data.putInt(key, value);
            store.setDirty();
            return 1;
        }
        // Ids 53-55 set Debuff2 to 1-3 and need tier six; the value must differ from Debuff.
        if (id >= 53 && id <= 55) {
            if (level != 6) return 0;
            int value = id - 52;
            if (data.getInt("Debuff") == value) return 0;
            data.putInt("Debuff2", value);
            store.setDirty();
            return 1;
        }
        // Ids 50-52 set Debuff to 1-3 at tier six, and must differ from Debuff2; below tier six
        // they reach the original logic.
        if (id >= 50 && id <= 52 && level == 6) {
            int value = id - 49;
            if (data.getInt("Debuff2") == value) return 0;
            data.putInt("Debuff", value);
            store.setDirty();
            return 1;
        }
        return -1;
    }

    private static boolean equipment(ServerPlayer player, int faction) {
        FactionPlayerHandler handler = FactionPlayerHandler.get(player);
        // Non-short-circuit & evaluates every check: lord level 5, lord faction equal to current
        // faction, and the player's faction index equal to faction.
        boolean valid = handler.getLordLevel() == 5
                & Objects.equals(handler.getLordFaction(), handler.getCurrentFaction())
                & WarfareFactions.faction(player) == faction;
        return valid & requiredFactionEquipment(player, faction);
    }

    /**
     * Sums only the main inventory list, not armour or offhand slots.
     */
    private static int available(ServerPlayer player, Item item) {
        int amount = 0;
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(item)) amount += stack.getCount();
        }
        return amount;
    }

    /**
     * Shrinks matching stacks in inventory order until amount is used up; callers pass at most
     * what available reported.
     */
    private static void remove(ServerPlayer player, Item item, int amount) {
        for (ItemStack stack : player.getInventory().items) {
            if (amount <= 0) break;
            if (!stack.is(item)) continue;
            int use = Math.min(amount, stack.getCount());
            stack.shrink(use);
            amount -= use;
        }
        player.getInventory().setChanged();
    }

    public static void awardIfNew(ServerPlayer player, BlockPos pos, int before) {
        int after = level(player, pos);
        // Each threshold is awarded when crossed, so a jump from 0 straight to 5 grants both
        // advancements.
        if (before < 1 && after >= 1) award(player, "improved_totem");
        if (before < 5 && after >= 5) award(player, "impregnable_village");
    }

    private static void award(ServerPlayer player, String path) {
        AdvancementHolder holder = player.getServer().getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("vco_hunter_raids", path));
        // An advancement that is not loaded is skipped; the criterion granted is "upgrade".
        if (holder != null) player.getAdvancements().award(holder, "upgrade");
    }

    public static void raid(TotemBlockEntity totem) {}

    public static void ended(TotemBlockEntity totem) {
        // Acts only when the raid is over with no capturing faction, and marks the store dirty
        // only when the flag actually changes.
        if (!(totem.getLevel() instanceof ServerLevel level) || totem.getCapturingFaction() != null) return;
        TotemStore store = TotemStore.get(level);
        CompoundTag data = store.village(totem.getBlockPos().asLong());
        if (data.getBoolean("VIReplenished")) {
            data.putBoolean("VIReplenished", false);
            store.setDirty();
        }
    }

    public static void effects(TotemBlockEntity totem) {
        // Applies only to bad-omen raids with a capturing faction, and then only at tier six.
        if (!(totem.getLevel() instanceof ServerLevel level) || totem.getCapturingFaction() == null
                || !totem.isRaidTriggeredByBadOmen()) return;
        CompoundTag data = village(level, totem.getBlockPos());
        if (data.getInt("Tier") != 6) return;
        CompoundTag guards = data.getCompound("Guards");
        for (String key : guards.getAllKeys()) {
            try {
                // Guard keys are parsed as UUIDs; malformed keys throw and are skipped, and
                // entities that are not loaded return null.
                Entity guard = level.getEntity(UUID.fromString(key));
                if (guard instanceof Mob mob && mob.isAlive()
                        && WarfareFactions.faction(mob) == WarfareFactions.faction(totem.getControllingFaction())) {
                    DefenderBuffHooks.apply(mob, TotemService.BUFFS, data.getInt("Buff3"));
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
        // Raiders are matched by comparing their vco_raid_key to the dimension id followed by the
        // packed totem position.
        String marker = level.dimension().location() + ":" + totem.getBlockPos().asLong();
        for (Mob mob : level.getEntitiesOfClass(Mob.class, totem.getVillageArea())) {
            CompoundTag tag = WarfareFactions.tag(mob);
            if (tag.getBoolean("vco_raid_aggressor") && marker.equals(tag.getString("vco_raid_key"))) {
                TotemService.effect(mob, TotemService.DEBUFFS, data.getInt("Debuff2"));
            }
        }
    }

    private static boolean hasEquipmentItem(ServerPlayer player, EquipmentSlot slot, String namespace, String path) {
        return player.getItemBySlot(slot).is(item(namespace, path));
    }

    private static boolean requiredFactionEquipment(ServerPlayer player, int faction) {
        // Faction 0 needs the ultimate hunter coat and crucifix, 1 a vampire chest piece with an
        // empty offhand, 2 the white pelt chestplate and special minion upgrade; any other faction
        // fails.
        if (faction == 0) {
            return hasEquipmentItem(player, EquipmentSlot.CHEST, "vampirism", "hunter_coat_chest_ultimate")
                    & hasEquipmentItem(player, EquipmentSlot.OFFHAND, "vampirism", "crucifix_ultimate");
        }
        if (faction == 1) {
            return vampireCloak(player) & player.getItemBySlot(EquipmentSlot.OFFHAND).isEmpty();
        }
        if (faction == 2) {
            return hasEquipmentItem(player, EquipmentSlot.CHEST, "werewolves", "white_pelt_chestplate")
                    & hasEquipmentItem(player, EquipmentSlot.OFFHAND, "werewolves", "werewolf_minion_upgrade_special");
        }
        return false;
    }

    private static boolean vampireCloak(ServerPlayer player) {
        // Matched by registry id prefix, so every item whose path starts with either prefix
        // counts.
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(player.getItemBySlot(EquipmentSlot.CHEST).getItem());
        return "vampirism".equals(id.getNamespace())
                && (id.getPath().startsWith("vampire_cloak") || id.getPath().startsWith("vampire_clothing_chest"));
    }
}
