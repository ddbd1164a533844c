/*
 * Runs the server side of a village totem: its upgrades, guard hiring, buff and debuff choices,
 * raid start, free garrison refills and cleanup after a raid. Each village's state lives in a
 * compound from TotemStore, keyed by the totem position, which holds tier, partial payments, buff
 * choices and a Guards map of spawned mob UUIDs. Spawned guards carry matching tags (home
 * position, kind, hired flag) that later raid ticks and health helpers read. Player actions come
 * in as integer codes, and the results go back to the screen through fixed ContainerData slots.
 */
package co.ralsaren.totem;

import co.ralsaren.patch.DefenderBuffHooks;
import co.ralsaren.warfare.WarfareFactions;
import co.ralsaren.warfare.WarfareRaids;
import co.ralsaren.warfare.WarfareUnits;
import co.ralsaren.werewolves.AdvancedWerewolfRegistry;

import de.teamlapen.vampirism.api.VReference;
import de.teamlapen.vampirism.api.entity.factions.IPlayableFaction;
import de.teamlapen.vampirism.blockentity.TotemBlockEntity;
import de.teamlapen.vampirism.core.ModEntities;
import de.teamlapen.werewolves.api.WReference;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.event.EventHooks;

public final class TotemService {
    /**
     * Index i of each currency matches column i of PRICES and UPGRADES and the "Paid" + i keys in
     * the village tag.
     */
    public static final Item[] CURRENCY = {Items.IRON_INGOT, Items.IRON_BLOCK, Items.GOLD_BLOCK, Items.DIAMOND_BLOCK, Items.EMERALD_BLOCK};
    /**
     * One row per guard kind 0 to 3, the same kind an action 20 to 23 hires. For example, kind 1
     * costs 32 iron ingots and 3 gold blocks.
     */
    public static final int[][] PRICES = {{16, 0, 0, 0, 0}, {32, 0, 3, 0, 0}, {0, 8, 6, 3, 0}, {0, 32, 16, 8, 6}};
    /**
     * Row t is the cost to go from tier t to t + 1, spread across the CURRENCY columns.
     */
    public static final int[][] UPGRADES = TotemSix.extendUpgrades(new int[][]{{0, 16, 0, 0, 2}, {0, 24, 4, 0, 4}, {0, 8, 12, 2, 6}, {0, 0, 8, 8, 8}, {0, 0, 0, 14, 12}});

    static {
        // Early tiers cost fewer iron blocks
        UPGRADES[0][1] = 4;
        UPGRADES[1][1] = 8;
    }

    /**
     * Indexed by tier: how many free kind 0 guards a bad omen raid tops the village up to.
     */
    public static final int[] NORMAL = TotemSix.extendNormal(new int[]{0, 6, 8, 9, 12, 14});
    public static final int[] ADVANCED = TotemSix.extendAdvanced(new int[]{0, 0, 1, 3, 4, 6});
    /**
     * Buff1 and Buff2 hold 1-based positions in this list, and 0 means no buff.
     */
    public static final List<Holder<MobEffect>> BUFFS = List.of(MobEffects.DAMAGE_BOOST, MobEffects.MOVEMENT_SPEED, MobEffects.DAMAGE_RESISTANCE, MobEffects.REGENERATION);
    /**
     * Debuff holds a 1-based position in this list, and 0 means none.
     */
    public static final List<Holder<MobEffect>> DEBUFFS = List.of(MobEffects.WEAKNESS, MobEffects.MOVEMENT_SLOWDOWN, MobEffects.DIG_SLOWDOWN);

    /**
     * Creates the Guards compound when it is missing, so callers can add entries to the returned
     * tag straight away. It does not mark the store dirty.
     */
    private static CompoundTag guards(CompoundTag village) {
        if (!village.contains("Guards")) village.put("Guards", new CompoundTag());
        return village.getCompound("Guards");
    }

    /**
     * A corrupt or missing Tier falls into 0 to 6 here before it is used as an array index.
     */
    private static int tier(CompoundTag village) {
        return Math.clamp(village.getInt("Tier"), 0, 6);
    }

    /**
     * Counts Guards entries with the given hired flag. A negative kind counts every kind. The
     * count comes from the stored map, so entries for dead guards still count.
     */
    private static int count(CompoundTag village, boolean hired, int kind) {
        int total = 0;
        var tag = guards(village);
        for (String id : tag.getAllKeys()) {
            CompoundTag guard = tag.getCompound(id);
            if (guard.getBoolean("Hired") == hired && (kind < 0 || guard.getInt("Kind") == kind)) total++;
        }
        return total;
    }

    private static TotemBlockEntity totem(ServerPlayer player, BlockPos pos) {
        return player.serverLevel().getBlockEntity(pos) instanceof TotemBlockEntity totem ? totem : null;
    }

    /**
     * A player with no faction (negative) is never authorized, even if the controlling faction
     * also maps to a negative value.
     */
    private static boolean authorized(ServerPlayer player, TotemBlockEntity totem) {
        return WarfareFactions.faction(player) >= 0 && WarfareFactions.faction(player) == WarfareFactions.faction(totem.getControllingFaction());
    }

    private static void message(ServerPlayer player, String key) {
        player.displayClientMessage(Component.translatable("vco.totem." + key), true);
    }

    /**
     * Fills screen slots: 0 tier, 1 to 2 hired count and cap, 3 to 4 free count and target, 5 to 6
     * commander and royal counts, 7 authorized, 8 to 12 paid, 13 to 15 choices, 16 raid active, 26
     * to 27 orders and reputation.
     */
    public static void sync(ServerPlayer player, BlockPos pos, ContainerData data) {
        TotemBlockEntity totem = totem(player, pos);
        // When no vanilla totem entity is at pos, the other helpers fill the slots on their own.
        if (totem == null) {
            TotemSix.sync(player, pos, data);
            TotemExtraSupport.syncExtra(player, pos, data);
            return;
        }
        CompoundTag village = TotemStore.get(player.serverLevel()).village(pos.asLong());
        data.set(26, DefenderOrders.get(player.serverLevel(), pos).ordinal());
        data.set(27, VillageReputation.get(player.serverLevel(), pos).ordinal());
        int tier = tier(village);
        data.set(0, tier);
        data.set(1, count(village, true, -1));
        // The hire cap is two per tier, and actionOriginal enforces the same limit.
        data.set(2, 2 * tier);
        data.set(3, count(village, false, -1));
        data.set(4, NORMAL[tier] + ADVANCED[tier]);
        // Commanders (kind 2) are counted whether hired or free, while slot 6 counts only hired
        // royals.
        data.set(5, count(village, true, 2) + count(village, false, 2));
        data.set(6, count(village, true, 3));
        data.set(7, authorized(player, totem) ? 1 : 0);
        for (int i = 0; i < 5; i++) data.set(8 + i, village.getInt("Paid" + i));
        data.set(13, village.getInt("Buff1"));
        data.set(14, village.getInt("Buff2"));
        data.set(15, village.getInt("Debuff"));
        data.set(16, totem.getCapturingFaction() != null ? 1 : 0);
        TotemSix.sync(player, pos, data);
        TotemExtraSupport.syncExtra(player, pos, data);
    }

    /**
     * Actions: 60 starts a raid, 10 pays toward the next tier, 20 to 23 hire a guard, 30 to 33 and
     * 40 to 43 pick the two buffs, and 50 to 52 pick the debuff. The result is true when something
     * changed.
     */
    public static boolean actionOriginal(ServerPlayer player, BlockPos pos, int action) {
        TotemBlockEntity totem = totem(player, pos);
        if (totem == null) return false;
        // Starting a raid skips the authorization check, because the attacker is normally not the
        // owning faction.
        if (action == 60) {
            if (totem.getCapturingFaction() != null) {
                message(player, "raid_active");
                return false;
            }
            int faction = WarfareFactions.faction(player);
            if (faction < 0) {
                message(player, "wrong_faction");
                return false;
            }
            // Faction index 0 maps to hunters, 1 to vampires, and anything else to werewolves.
            IPlayableFaction<?> attacking = faction == 0 ? VReference.HUNTER_FACTION : faction == 1 ? VReference.VAMPIRE_FACTION : WReference.WEREWOLF_FACTION;
            // A player whose own faction holds the totem raids it as the other side. Faction 1
            // then attacks as hunters, and every other faction attacks as vampires.
            if (attacking == totem.getControllingFaction()) attacking = faction == 1 ? VReference.HUNTER_FACTION : VReference.VAMPIRE_FACTION;
            totem.initiateCapture(attacking, player::displayClientMessage, 0, -1.0F);
            // Reports success only when a capture actually began and the totem treats it as a bad
            // omen raid.
            return totem.getCapturingFaction() != null && totem.isRaidTriggeredByBadOmen();
        }
        if (!authorized(player, totem)) {
            message(player, "wrong_faction");
            return false;
        }
        TotemStore store = TotemStore.get(player.serverLevel());
        CompoundTag village = store.village(pos.asLong());
        int tier = tier(village);
        // Payments can be partial and are kept across calls. For example, with a cost of 4 iron
        // blocks, 1 already paid and 2 carried, needed is 3 and move is 2, so Paid1 becomes 3 and
        // the player sees "deposited".
        if (action == 10) {
            // Tier 5 is treated as the top tier for upgrades here.
            if (tier == 5) return false;
            int[] cost = UPGRADES[tier];
            boolean full = true;
            for (int i = 0; i < 5; i++) {
                int paid = village.getInt("Paid" + i);
                int needed = Math.max(0, cost[i] - paid);
                int move = Math.min(needed, available(player, CURRENCY[i]));
                remove(player, CURRENCY[i], move);
                village.putInt("Paid" + i, paid + move);
                full &= paid + move >= cost[i];
            }
            // On upgrade, every Paid key is cleared so the next tier starts from zero.
            if (full) {
                village.putInt("Tier", tier + 1);
                for (int i = 0; i < 5; i++) village.remove("Paid" + i);
                message(player, "upgraded");
            } else message(player, "deposited");
            store.setDirty();
            return true;
        }
        if (action >= 20 && action <= 23) {
            int kind = action - 20;
            // Hiring needs tier 1 or higher, fewer than 2 × tier hired guards, at most two hired
            // commanders, and a royal cap from the tier.
            if (tier == 0 || count(village, true, -1) >= 2 * tier || kind == 2 && count(village, true, 2) >= 2 || kind == 3 && count(village, true, 3) >= TotemWaveSupport.royalCap(tier)) {
                message(player, "limit");
                return false;
            }
            // Every currency is checked before anything is spawned or taken, so a shortfall leaves
            // the inventory untouched.
            for (int i = 0; i < 5; i++) {
                if (available(player, CURRENCY[i]) < PRICES[kind][i]) {
                    message(player, "resources");
                    return false;
                }
            }
            if (!spawn(totem, village, kind, true)) {
                message(player, "no_space");
                return false;
            }
            // Payment is taken only after spawn succeeds, so a failed placement costs nothing.
            for (int i = 0; i < 5; i++) remove(player, CURRENCY[i], PRICES[kind][i]);
            store.setDirty();
            message(player, "hired");
            return true;
        }
        // Action 30 stores Buff1 = 1, which is the first entry of BUFFS.
        if (action >= 30 && action <= 33 && tier >= 2) {
            int value = action - 29;
            // Keeps the two buffs distinct: picking the buff already in slot 2 clears slot 2.
            if (value == village.getInt("Buff2")) village.putInt("Buff2", 0);
            village.putInt("Buff1", value);
            store.setDirty();
            return true;
        }
        if (action >= 40 && action <= 43 && tier == 5) {
            int value = action - 39;
            // Here a duplicate pick is refused instead of clearing the other slot.
            if (value == village.getInt("Buff1")) return false;
            village.putInt("Buff2", value);
            store.setDirty();
            return true;
        }
        // Action 50 stores Debuff = 1, which is the first entry of DEBUFFS.
        if (action >= 50 && action <= 52 && tier >= 3) {
            village.putInt("Debuff", action - 49);
            store.setDirty();
            return true;
        }
        return false;
    }

    /**
     * Only the main inventory list is scanned, so armor and offhand stacks don't count.
     */
    private static int available(ServerPlayer player, Item item) {
        int count = 0;
        for (ItemStack stack : player.getInventory().items) if (stack.is(item)) count += stack.getCount();
        return count;
    }

    /**
     * Takes from stacks in inventory order until count reaches zero. Callers check available
     * first, because without that check any shortfall is silently left untaken.
     */
    private static void remove(ServerPlayer player, Item item, int count) {
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(item) && count > 0) {
                int remove = Math.min(count, stack.getCount());
                stack.shrink(remove);
                count -= remove;
            }
        }
        player.getInventory().setChanged();
    }

    /**
     * Creates a guard for the controlling faction, puts it near the totem, tags it and records it
     * in the village Guards map. The result is false when any step fails, and then nothing is
     * recorded.
     */
    public static boolean spawn(TotemBlockEntity totem, CompoundTag village, int kind, boolean hired) {
        if (!(totem.getLevel() instanceof ServerLevel level)) return false;
        int faction = WarfareFactions.faction(totem.getControllingFaction());
        if (faction < 0) return false;
        // Kind 0 gets the basic unit, and every other kind gets the advanced unit of that faction.
        EntityType<? extends Mob> type = switch (faction) {
            case 0 -> (kind == 0 ? ModEntities.HUNTER.get() : ModEntities.ADVANCED_HUNTER.get());
            case 1 -> (kind == 0 ? ModEntities.VAMPIRE.get() : ModEntities.ADVANCED_VAMPIRE.get());
            default -> (kind == 0 ? de.teamlapen.werewolves.core.ModEntities.WEREWOLF_SURVIVALIST.get() : AdvancedWerewolfRegistry.ADVANCED_WEREWOLF.get());
        };
        Mob guard = type.create(level);
        if (guard == null) return false;
        BlockPos center = totem.getBlockPos();
        BlockPos best = null;
        // Search square rings of growing size around the totem for a safe, free spot
        outer:
        for (int distance = 2; distance <= 7; distance++) {
            for (int x = -distance; x <= distance; x++) {
                for (int z = -distance; z <= distance; z++) {
                    // Only the perimeter of each square is tested: ring d has 8 × d cells, so ring
                    // 2 has 16.
                    if (Math.abs(x) != distance && Math.abs(z) != distance) continue;
                    // Each column is tried from 2 above the totem down to 4 below, and the highest
                    // valid spot wins.
                    for (int y = 2; y >= -4; y--) {
                        BlockPos p = center.offset(x, y, z);
                        if (level.hasChunkAt(p) && level.getWorldBorder().isWithinBounds(p)
                                && level.getBlockState(p.below()).isFaceSturdy(level, p.below(), Direction.UP)
                                && level.getFluidState(p).isEmpty() && level.getFluidState(p.above()).isEmpty()
                                && !level.getBlockState(p.below()).is(Blocks.MAGMA_BLOCK)
                                && !level.getBlockState(p).is(Blocks.FIRE) && !level.getBlockState(p).is(Blocks.CAMPFIRE)) {
                            // The mob is moved in before the collision test, because noCollision
                            // and the liquid check use its bounding box.
                            guard.moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5,
                                    level.random.nextFloat() * 360, 0);
                            if (level.noCollision(guard) && !level.containsAnyLiquid(guard.getBoundingBox())) {
                                best = p;
                                break outer;
                            }
                        }
                    }
                }
            }
        }
        if (best == null) return false;
        // Finalized before the elite and royal changes, so those overwrite whatever the spawn hook
        // set.
        EventHooks.finalizeMobSpawn(guard, level, level.getCurrentDifficultyAt(best), MobSpawnType.EVENT, null);
        // Saves the base max health before elite boosts it, so restoreFreeGuard can put it back
        // later.
        if (kind >= 2 && guard.getAttribute(Attributes.MAX_HEALTH) != null) {
            WarfareFactions.tag(guard).putDouble("vco_guard_original_health", guard.getAttribute(Attributes.MAX_HEALTH).getBaseValue());
        }
        if (kind >= 2) WarfareUnits.elite(guard, true);
        // Royals get a fixed 320 base max health with the health modifier from the elite buff
        // removed.
        if (kind == 3) {
            AttributeInstance health = guard.getAttribute(Attributes.MAX_HEALTH);
            if (health == null) return false;
            health.removeModifier(WarfareUnits.HEALTH);
            health.setBaseValue(320);
            guard.setHealth(320);
            WarfareFactions.tag(guard).putBoolean("vco_royal_commander", true);
        }
        CompoundTag tag = WarfareFactions.tag(guard);
        tag.putLong("vco_totem_home", center.asLong());
        tag.putBoolean("vco_totem_hired", hired);
        tag.putInt("vco_totem_kind", kind);
        tag.putBoolean("vco_raid_defender", true);
        guard.setPersistenceRequired();
        guard.restrictTo(center, 32);
        // If the level refuses the entity, it is not recorded in Guards.
        if (!level.addFreshEntity(guard)) return false;
        if (kind == 3) royalHealth(guard, true);
        commanderHealth(guard, true);
        CompoundTag entry = new CompoundTag();
        entry.putBoolean("Hired", hired);
        entry.putInt("Kind", kind);
        // The UUID string is the key, and raidTick and ended parse it back to look up the live
        // entity.
        guards(village).put(guard.getUUID().toString(), entry);
        TotemStore.get(level).setDirty();
        return true;
    }

    /**
     * Applies only to mobs tagged royal. With heal false, the current health is kept but capped at
     * 320. For example, 350 becomes 320 and 100 stays 100.
     */
    public static void royalHealth(Mob guard, boolean heal) {
        if (!WarfareFactions.tag(guard).getBoolean("vco_royal_commander")) return;
        AttributeInstance health = guard.getAttribute(Attributes.MAX_HEALTH);
        if (health == null) return;
        float current = guard.getHealth();
        health.removeModifier(WarfareUnits.HEALTH);
        health.setBaseValue(320);
        guard.setHealth(heal ? 320 : Math.min(current, 320));
    }

    /**
     * Extra garrison, buff, targeting and debuff logic runs only during a bad omen raid on a
     * village of tier 1 or higher. Every path ends with the same three helper calls.
     */
    public static void raidTick(TotemBlockEntity totem) {
        TotemWaveSupport.replenish(totem);
        if (!(totem.getLevel() instanceof ServerLevel level) || totem.getCapturingFaction() == null || !totem.isRaidTriggeredByBadOmen()) {
            TotemSix.raid(totem);
            TotemSix.effects(totem);
            TotemPlayerEffects.raidTick(totem);
            return;
        }
        TotemStore store = TotemStore.get(level);
        CompoundTag village = store.village(totem.getBlockPos().asLong());
        int tier = tier(village);
        if (tier == 0) {
            TotemSix.raid(totem);
            TotemSix.effects(totem);
            TotemPlayerEffects.raidTick(totem);
            return;
        }
        // Fill up the free garrison once per raid
        if (!village.getBoolean("RaidReplenished")) {
            village.putBoolean("RaidReplenished", true);
            store.setDirty();
            for (int kind = 0; kind < 3; kind++) {
                // From tier 4, one advanced slot is swapped for a free commander. If ADVANCED[4]
                // were 4, the village would get 3 advanced guards and 1 commander.
                int target = kind == 0 ? NORMAL[tier] : kind == 1 ? ADVANCED[tier] - (tier >= 4 ? 1 : 0) : (tier >= 4 ? 1 : 0);
                int current = count(village, false, kind);
                while (current < target && spawn(totem, village, kind, false)) current++;
            }
        }
        var guards = guards(village);
        for (String id : guards.getAllKeys()) {
            // Entities that are not loaded come back null and are skipped by the check below.
            Entity raw = level.getEntity(UUID.fromString(id));
            // Guards that are dead or no longer share the totem's faction get no buffs or orders.
            if (!(raw instanceof Mob guard) || !guard.isAlive() || WarfareFactions.faction(guard) != WarfareFactions.faction(totem.getControllingFaction())) continue;
            // Free commanders that are not yet tagged as commanders are promoted for the raid, and
            // restoreFreeGuard undoes this afterwards.
            if (WarfareFactions.tag(guard).getInt("vco_totem_kind") == 2 && !WarfareFactions.tag(guard).getBoolean("vco_totem_hired")
                    && !WarfareFactions.tag(guard).getBoolean("vco_commander")) {
                WarfareUnits.elite(guard, true);
                commanderHealth(guard, false);
            }
            guard.restrictTo(totem.getBlockPos(), 32);
            if (tier >= 2) DefenderBuffHooks.apply(guard, BUFFS, village.getInt("Buff1"));
            if (tier >= 5) DefenderBuffHooks.apply(guard, BUFFS, village.getInt("Buff2"));
            // An idle guard targets the nearest living mob of the capturing faction inside the
            // village area.
            if (guard.getTarget() == null || !guard.getTarget().isAlive()) {
                level.getEntitiesOfClass(Mob.class, totem.getVillageArea(),
                    enemy -> enemy.isAlive() && WarfareFactions.faction(enemy) == WarfareFactions.faction(totem.getCapturingFaction()))
                    .stream().min(Comparator.comparingDouble(guard::distanceToSqr)).ifPresent(guard::setTarget);
            }
        }
        if (tier >= 3) {
            // This key must match the vco_raid_key format built in ended(), which uses the
            // dimension id and the totem position.
            String key = level.dimension().location() + ":" + totem.getBlockPos().asLong();
            // Only aggressors tagged for this exact totem get the chosen debuff.
            for (Mob aggressor : level.getEntitiesOfClass(Mob.class, totem.getVillageArea())) {
                CompoundTag tag = WarfareFactions.tag(aggressor);
                if (tag.getBoolean("vco_raid_aggressor") && key.equals(tag.getString("vco_raid_key")))
                    effect(aggressor, DEBUFFS, village.getInt("Debuff"));
            }
        }
        TotemSix.raid(totem);
        TotemSix.effects(totem);
        TotemPlayerEffects.raidTick(totem);
    }

    /**
     * The effect lasts 30 ticks and is added only when absent, so repeated calls keep it running
     * without stacking or extending it.
     */
    public static void effect(Mob mob, List<Holder<MobEffect>> effects, int option) {
        if (option <= 0 || option > effects.size()) return;
        Holder<MobEffect> effect = effects.get(option - 1);
        MobEffectInstance current = mob.getEffect(effect);
        if (current == null) mob.addEffect(new MobEffectInstance(effect, 30, 0, false, false));
    }

    /**
     * Called when a raid ends. If a capture is still in progress, only the buff hook cleanup runs.
     */
    public static void ended(TotemBlockEntity totem) {
        TotemWaveSupport.reset(totem);
        if (!(totem.getLevel() instanceof ServerLevel level) || totem.getCapturingFaction() != null) {
            DefenderBuffHooks.ended(totem);
            return;
        }
        TotemStore store = TotemStore.get(level);
        CompoundTag village = store.village(totem.getBlockPos().asLong());
        // Lets the next bad omen raid refill the free garrison again.
        village.putBoolean("RaidReplenished", false);
        for (String id : village.getCompound("Guards").getAllKeys()) {
            // A malformed key makes UUID.fromString throw, and it is skipped so the other guards
            // are still restored.
            try {
                if (level.getEntity(UUID.fromString(id)) instanceof Mob guard) restoreFreeGuard(guard);
            } catch (IllegalArgumentException ignored) {
            }
        }
        // Same key format as raidTick, so only aggressors from this totem's raid are cleared.
        String key = level.dimension().location() + ":" + totem.getBlockPos().asLong();
        for (Entity entity : level.getAllEntities()) {
            if (!(entity instanceof Mob mob)) continue;
            CompoundTag tag = WarfareFactions.tag(mob);
            if (tag.getBoolean("vco_raid_aggressor") && key.equals(tag.getString("vco_raid_key"))) WarfareRaids.clearFinishedRaidMob(mob);
        }
        store.setDirty();
        DefenderBuffHooks.ended(totem);
    }

    private static boolean isTotemCommander(Mob mob) {
        CompoundTag tag = WarfareFactions.tag(mob);
        return tag.contains("vco_totem_home") && tag.getInt("vco_totem_kind") == 2;
    }

    /**
     * Undoes the raid promotion for free kind 2 and higher guards. Hired guards keep their boosts.
     */
    private static void restoreFreeGuard(Mob mob) {
        CompoundTag tag = WarfareFactions.tag(mob);
        if (!tag.contains("vco_totem_home") || tag.getBoolean("vco_totem_hired") || tag.getInt("vco_totem_kind") < 2) return;
        AttributeInstance attribute = mob.getAttribute(Attributes.MAX_HEALTH);
        if (attribute == null) return;
        // getDouble returns 0 for a missing key, so a guard saved without the value falls back to
        // a fresh mob of the same type.
        double original = tag.getDouble("vco_guard_original_health");
        if (original <= 0 && mob.level() instanceof ServerLevel level) {
            Entity raw = mob.getType().create(level);
            if (raw instanceof Mob baseline && baseline.getAttribute(Attributes.MAX_HEALTH) != null)
                original = baseline.getAttribute(Attributes.MAX_HEALTH).getBaseValue();
        }
        if (original <= 0) return;
        // Stored back so later calls skip creating the baseline mob.
        tag.putDouble("vco_guard_original_health", original);
        attribute.removeModifier(WarfareUnits.HEALTH);
        attribute.setBaseValue(original);
        AttributeInstance damage = mob.getAttribute(Attributes.ATTACK_DAMAGE);
        if (damage != null) damage.removeModifier(WarfareUnits.DAMAGE);
        AttributeInstance armor = mob.getAttribute(Attributes.ARMOR);
        if (armor != null) armor.removeModifier(WarfareUnits.ARMOR);
        tag.remove("vco_elite");
        tag.remove("vco_commander");
        mob.setHealth(Math.min(mob.getHealth(), mob.getMaxHealth()));
    }

    /**
     * Free commanders whose loaded totem is not in a bad omen raid are restored to normal. All
     * other commanders get a fixed 200 max health.
     */
    public static void commanderHealth(Mob mob, boolean heal) {
        if (!isTotemCommander(mob)) return;
        CompoundTag tag = WarfareFactions.tag(mob);
        // If the home chunk is not loaded, the raid state can't be checked and the 200 path is
        // used.
        if (!tag.getBoolean("vco_totem_hired") && mob.level() instanceof ServerLevel level) {
            BlockPos pos = BlockPos.of(tag.getLong("vco_totem_home"));
            if (level.hasChunkAt(pos) && level.getBlockEntity(pos) instanceof TotemBlockEntity totem
                    && (totem.getCapturingFaction() == null || !totem.isRaidTriggeredByBadOmen())) {
                restoreFreeGuard(mob);
                return;
            }
        }
        AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);
        if (health == null) return;
        float current = mob.getHealth();
        health.removeModifier(WarfareUnits.HEALTH);
        health.setBaseValue(200);
        mob.setHealth(heal ? 200 : Math.min(current, 200));
    }

    /**
     * Action 70 cycles defender orders. Other codes go first to the extra handler and then to
     * TotemSix.
     */
    public static boolean action(ServerPlayer player, BlockPos pos, int action) {
        if (action == 70) {
            TotemBlockEntity totem = totem(player, pos);
            // 64 is 8 squared, so the player must be within 8 blocks of the block centre.
            if (totem == null || player.distanceToSqr(pos.getX() + .5, pos.getY() + .5, pos.getZ() + .5) > 64 || !authorized(player, totem)) return false;
            DefenderOrders.set(player.serverLevel(), pos, DefenderOrders.get(player.serverLevel(), pos).next());
            return true;
        }
        // A result of -1 means the code was not handled, and 1 means it succeeded.
        int extra = TotemExtraSupport.handleExtraAction(player, pos, action);
        if (extra != -1) return extra == 1;
        // The tier is read before dispatch so afterAction can compare it with the tier afterwards.
        int before = TotemExtraSupport.tier(player, pos);
        boolean changed = TotemSix.dispatch(player, pos, action);
        TotemExtraSupport.afterAction(player, pos, action, before, changed);
        return changed;
    }

}
