/*
 * Spawns faction patrols near players and turns the death of a patrol leader into a stacking bad
 * omen on the player who killed it. On a player's post-tick event, every 1800 ticks, outside raids
 * and in a non-peaceful Overworld, a chance roll gates a search for a dry surface spot about 40
 * blocks away. A leader is then created, placed and spawned there by moveToSurface, equipped and
 * tagged, and escorts are spawned around it, all inside a WarfarePatrols begin/end bracket. The
 * persistent-data tags written here are what onLeaderDeath and PatrolCleanupHandler match on.
 */
package co.ralsaren.hunterpatrols;

import co.ralsaren.hunterraids.PatrolAdvancementSupport;
import co.ralsaren.warfare.WarfarePatrols;
import co.ralsaren.werewolves.WerewolfOmenSupport;

import de.teamlapen.vampirism.api.VReference;
import de.teamlapen.vampirism.core.ModEffects;
import de.teamlapen.vampirism.core.ModEntities;
import de.teamlapen.vampirism.core.ModItems;
import de.teamlapen.vampirism.entity.hunter.AdvancedHunterEntity;
import de.teamlapen.vampirism.entity.hunter.BasicHunterEntity;
import de.teamlapen.vampirism.entity.vampire.AdvancedVampireEntity;
import de.teamlapen.vampirism.entity.vampire.BasicVampireEntity;
import de.teamlapen.vampirism.items.crossbow.VampirismCrossbowItem;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.registries.DeferredItem;

@EventBusSubscriber(modid = VcoHunterPatrols.MOD_ID)
public final class HunterPatrolHandler {
    /**
     * Persistent-data flags that mark leaders; PatrolCleanupHandler repeats these exact strings,
     * so they must stay in step.
     */
    private static final String HUNTER_LEADER_TAG = "vco_hunter_patrol_leader";
    private static final String VAMPIRE_LEADER_TAG = "vco_vampire_patrol_leader";
    /**
     * Leader omen effect length in ticks, effectively permanent.
     */
    private static final int LEADER_OMEN_DURATION = Integer.MAX_VALUE;
    /**
     * 6000 * 20 = 120000 ticks of omen given to a player who kills a leader.
     */
    private static final int PLAYER_OMEN_DURATION = 6000 * 20;
    /**
     * Amplifiers are zero-based, so a cap of 4 means omen level 5 at most.
     */
    private static final int MAX_OMEN_AMPLIFIER = 4;
    private static final boolean TEST_BUILD = false;
    /**
     * 20 * 90 = 1800 ticks between attempts normally, 20 * 10 = 200 when TEST_BUILD is set.
     */
    private static final int ATTEMPT_INTERVAL = TEST_BUILD ? 20 * 10 : 20 * 90;

    private HunterPatrolHandler() {
    }

    public static void onEntityTick(EntityTickEvent.Post event) {
        // The village patrol attempt runs for every ticking entity, before the player-only filter
        // below.
        EliteVillageHelper.tryVillagePatrol(event);
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Skips tick 0 and all but every 1800th tick; for example tickCount 3600 passes and 3601
        // returns.
        if (player.tickCount <= 0 || player.tickCount % ATTEMPT_INTERVAL != 0 || PatrolRaidGate.isRaidActivePlayer(player)) {
            return;
        }

        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        if (!Level.OVERWORLD.equals(level.dimension())) {
            return;
        }
        if (level.getDifficulty() == Difficulty.PEACEFUL) {
            return;
        }

        var random = player.getRandom();
        // Passes when the roll is below the chance; at night 0.10, so a roll of 0.07 spawns and
        // 0.12 does not.
        if (random.nextFloat() >= PatrolBiomeBoost.getPatrolChance(level, player)) {
            return;
        }

        BlockPos target = findTarget(level, player, random);
        if (target == null) {
            return;
        }

        // Vampire patrols only roll at night; daytime patrols are always hunters
        boolean vampirePatrol = !level.isDay()
                && PatrolBiomeBoost.nextFactionRoll(random, 2, level, player) == 0;
        if (vampirePatrol) {
            AdvancedVampireEntity leader = spawnAdvancedVampireNear(level, player);
            if (leader == null) {
                return;
            }
            // The leader is created with no place and only gets its real place, spawn finalization
            // and world entry in moveToSurface.
            moveToSurface(leader, target);
            makeVampireLeaderAndSpawnEscorts(level, player, leader);
            return;
        }
        // Hunter branch, taken by day or when the night faction roll is not 0.
        AdvancedHunterEntity leader = spawnAdvancedHunterNear(level, player);
        if (leader == null) {
            return;
        }
        // Placement must come before leader setup, because escort positions are read from the
        // leader's block position afterwards.
        moveToSurface(leader, target);
        makeHunterLeaderAndSpawnEscorts(level, player, leader);
    }

    /**
     * Tries up to 32 random points on a circle of radius 40 around the player; for example angle 0
     * gives offset (40, 0). Returns null when every try lands on fluid.
     */
    private static BlockPos findTarget(ServerLevel level, ServerPlayer player, net.minecraft.util.RandomSource random) {
        BlockPos base = player.blockPosition();
        for (int i = 0; i < 32; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            int x = (int) Math.round(Math.cos(angle) * 40.0);
            int z = (int) Math.round(Math.sin(angle) * 40.0);
            // The heightmap position is the first block above the highest motion-blocking,
            // non-leaf block at that column.
            BlockPos candidate = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, base.offset(x, 0, z));
            // Both the spot and the block beneath it must hold no fluid, so patrols are not
            // dropped onto water or lava surfaces.
            if (level.getFluidState(candidate).isEmpty() && level.getFluidState(candidate.below()).isEmpty()) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Centres the entity on the block, then, for mobs on a server level, runs spawn finalization
     * as a PATROL spawn and adds the mob to the world; a non-mob entity is only moved.
     */
    private static void moveToSurface(net.minecraft.world.entity.Entity entity, BlockPos target) {
        entity.setPos(target.getX() + 0.5, target.getY(), target.getZ() + 0.5);
        if (entity instanceof Mob mob && entity.level() instanceof ServerLevel level) {
            EventHooks.finalizeMobSpawn(mob, level, entity.level().getCurrentDifficultyAt(target), MobSpawnType.PATROL, null);
            level.addFreshEntity(mob);
        }
    }

    /**
     * Creates an unplaced entity; the result may be null, which callers treat as a skipped spawn.
     */
    private static AdvancedHunterEntity spawnAdvancedHunterNear(ServerLevel level, ServerPlayer player) {
        return ModEntities.ADVANCED_HUNTER.get().create(level);
    }

    private static AdvancedVampireEntity spawnAdvancedVampireNear(ServerLevel level, ServerPlayer player) {
        return ModEntities.ADVANCED_VAMPIRE.get().create(level);
    }

    private static BasicHunterEntity spawnBasicHunterNear(ServerLevel level, ServerPlayer player) {
        return ModEntities.HUNTER.get().create(level);
    }

    private static BasicVampireEntity spawnBasicVampireNear(ServerLevel level, ServerPlayer player) {
        return ModEntities.VAMPIRE.get().create(level);
    }

    /**
     * Returns 5 escorts with a 15% chance, otherwise 3.
     */
    private static int escortCount(net.minecraft.util.RandomSource random) {
        return random.nextFloat() < 0.15F ? 5 : 3;
    }

    /**
     * Picks a column within 4 blocks of the leader on each axis; offset (0, 0) is turned into (2,
     * 0) so no escort targets the leader's own column. On fluid it falls back to the leader's
     * position, so escorts can stand on the leader's block.
     */
    private static BlockPos escortTarget(ServerLevel level, BlockPos leaderPos, net.minecraft.util.RandomSource random) {
        int x = random.nextInt(9) - 4;
        int z = random.nextInt(9) - 4;
        if (x == 0 && z == 0) {
            x = 2;
        }
        BlockPos candidate = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, leaderPos.offset(x, 0, z));
        if (!level.getFluidState(candidate).isEmpty() || !level.getFluidState(candidate.below()).isEmpty()) {
            return leaderPos;
        }
        return candidate;
    }

    private static void makeHunterLeaderAndSpawnEscortsBody(ServerLevel level, ServerPlayer player, AdvancedHunterEntity leader) {
        // The weapon read here is the one spawn finalization gave the leader, and it decides
        // between the crossbow and the axe loadouts below.
        Item mainHand = leader.getMainHandItem() == null ? null : leader.getMainHandItem().getItem();
        boolean crossbow = mainHand instanceof VampirismCrossbowItem || mainHand instanceof CrossbowItem;
        leader.getPersistentData().putBoolean(HUNTER_LEADER_TAG, true);
        leader.setPersistenceRequired();
        // The omen is ambient-free and particle-free but keeps its icon.
        leader.addEffect(new MobEffectInstance(ModEffects.BAD_OMEN_HUNTER, LEADER_OMEN_DURATION, 0, false, false, true));
        leader.setItemSlot(EquipmentSlot.HEAD, VReference.HUNTER_FACTION.getVillageData().getBanner(level.registryAccess()));
        leader.setItemSlot(EquipmentSlot.CHEST, ModItems.HUNTER_COAT_CHEST_ULTIMATE.get().getDefaultInstance());
        if (crossbow) {
            leader.setItemSlot(EquipmentSlot.MAINHAND, ModItems.ENHANCED_DOUBLE_CROSSBOW.get().getDefaultInstance());
            leader.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        } else {
            leader.setItemSlot(EquipmentSlot.MAINHAND, ModItems.HUNTER_AXE_ENHANCED.get().getDefaultInstance());
            leader.setItemSlot(EquipmentSlot.OFFHAND, ModItems.HUNTER_AXE_ENHANCED.get().getDefaultInstance());
        }
        // A 10% roll adds two escorts and is stored on the leader.
        boolean reinforced = leader.getRandom().nextFloat() < 0.10F;
        leader.getPersistentData().putBoolean("vco_reinforced_patrol", reinforced);
        // Counts come out as 3 or 5, or 5 or 7 when reinforced.
        int escortCount = escortCount(leader.getRandom()) + (reinforced ? 2 : 0);
        BlockPos leaderPos = leader.blockPosition();
        for (int i = 0; i < escortCount; i++) {
            // Escorts are created with no place, then moved next to the leader by moveToSurface.
            BasicHunterEntity escort = spawnBasicHunterNear(level, player);
            if (escort != null) {
                BlockPos pos = escortTarget(level, leaderPos, leader.getRandom());
                moveToSurface(escort, pos);
                escort.setPersistenceRequired();
                escort.getPersistentData().putBoolean("vco_hunter_patrol_escort", true);
            }
        }
        // The true flag selects the hunter faction for possible escort promotion.
        EliteVillageHelper.maybePromoteEscorts(level, leader, true);
    }

    /**
     * Mirrors the hunter setup for a vampire leader: tags, permanent omen, banner, a random cloak,
     * cleared legs, feet and off hand, and a diamond sword; each escort gets an iron sword after
     * it has been placed and spawned.
     */
    private static void makeVampireLeaderAndSpawnEscortsBody(ServerLevel level, ServerPlayer player, AdvancedVampireEntity leader) {
        leader.getPersistentData().putBoolean(VAMPIRE_LEADER_TAG, true);
        leader.setPersistenceRequired();
        leader.addEffect(new MobEffectInstance(ModEffects.BAD_OMEN_VAMPIRE, LEADER_OMEN_DURATION, 0, false, false, true));
        leader.setItemSlot(EquipmentSlot.HEAD, VReference.VAMPIRE_FACTION.getVillageData().getBanner(level.registryAccess()));
        leader.setItemSlot(EquipmentSlot.CHEST, randomVampireCloak(leader.getRandom()));
        leader.setItemSlot(EquipmentSlot.LEGS, ItemStack.EMPTY);
        leader.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
        leader.setItemSlot(EquipmentSlot.MAINHAND, Items.DIAMOND_SWORD.getDefaultInstance());
        leader.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        boolean reinforced = leader.getRandom().nextFloat() < 0.10F;
        leader.getPersistentData().putBoolean("vco_reinforced_patrol", reinforced);
        int escortCount = escortCount(leader.getRandom()) + (reinforced ? 2 : 0);
        BlockPos leaderPos = leader.blockPosition();
        for (int i = 0; i < escortCount; i++) {
            BasicVampireEntity escort = spawnBasicVampireNear(level, player);
            if (escort != null) {
                BlockPos pos = escortTarget(level, leaderPos, leader.getRandom());
                moveToSurface(escort, pos);
                escort.setPersistenceRequired();
                escort.getPersistentData().putBoolean("vco_vampire_patrol_escort", true);
                escort.setItemSlot(EquipmentSlot.MAINHAND, Items.IRON_SWORD.getDefaultInstance());
            }
        }
        // The false flag selects the vampire faction for possible escort promotion.
        EliteVillageHelper.maybePromoteEscorts(level, leader, false);
    }

    @SubscribeEvent
    public static void onLeaderDeath(LivingDeathEvent event) {
        PatrolAdvancementSupport.handleDeath(event);
        WerewolfOmenSupport.handleWerewolfDeath(event);
        EliteVillageHelper.handleEliteEscortDeath(event);
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (event.getEntity() instanceof AdvancedHunterEntity hunter && hunter.getPersistentData().getBoolean(HUNTER_LEADER_TAG)) {
            // Only the hunter leader path confirms an advancement kill.
            PatrolAdvancementSupport.confirmHunterLeaderKill(player, hunter);
            MobEffectInstance existing = player.getEffect(ModEffects.BAD_OMEN_HUNTER);
            // Each kill raises the amplifier by one up to the cap: no effect gives 0, existing 3
            // gives 4, existing 4 stays 4. The new effect also resets the duration to 120000
            // ticks.
            int amplifier = existing == null ? 0 : Math.min(existing.getAmplifier() + 1, MAX_OMEN_AMPLIFIER);
            player.addEffect(new MobEffectInstance(ModEffects.BAD_OMEN_HUNTER, PLAYER_OMEN_DURATION, amplifier, false, true, true));
            return;
        }

        if (event.getEntity() instanceof AdvancedVampireEntity vampire && vampire.getPersistentData().getBoolean(VAMPIRE_LEADER_TAG)) {
            MobEffectInstance existing = player.getEffect(ModEffects.BAD_OMEN_VAMPIRE);
            int amplifier = existing == null ? 0 : Math.min(existing.getAmplifier() + 1, MAX_OMEN_AMPLIFIER);
            player.addEffect(new MobEffectInstance(ModEffects.BAD_OMEN_VAMPIRE, PLAYER_OMEN_DURATION, amplifier, false, true, true));
        }
    }

    /**
     * Picks one of the five cloak colours uniformly and returns a fresh default stack of it.
     */
    private static ItemStack randomVampireCloak(net.minecraft.util.RandomSource random) {
        DeferredItem<? extends Item>[] cloaks = new DeferredItem[]{
                ModItems.VAMPIRE_CLOAK_BLACK_BLUE,
                ModItems.VAMPIRE_CLOAK_BLACK_RED,
                ModItems.VAMPIRE_CLOAK_BLACK_WHITE,
                ModItems.VAMPIRE_CLOAK_RED_BLACK,
                ModItems.VAMPIRE_CLOAK_WHITE_BLACK
        };
        return cloaks[random.nextInt(cloaks.length)].get().getDefaultInstance();
    }

    /**
     * WarfarePatrols.end sees the fully built patrol only after the body finishes; on any
     * throwable abort runs instead and the same throwable is rethrown, so the bracket is always
     * closed.
     */
    private static void makeHunterLeaderAndSpawnEscorts(ServerLevel level, ServerPlayer player, AdvancedHunterEntity leader) {
        WarfarePatrols.begin();
        try {
            makeHunterLeaderAndSpawnEscortsBody(level, player, leader);
            WarfarePatrols.end(leader);
        } catch (Throwable t) {
            WarfarePatrols.abort();
            throw t;
        }
    }

    private static void makeVampireLeaderAndSpawnEscorts(ServerLevel level, ServerPlayer player, AdvancedVampireEntity leader) {
        WarfarePatrols.begin();
        try {
            makeVampireLeaderAndSpawnEscortsBody(level, player, leader);
            WarfarePatrols.end(leader);
        } catch (Throwable t) {
            WarfarePatrols.abort();
            throw t;
        }
    }
}
