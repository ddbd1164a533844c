/*
 * Spawns werewolf patrols around players and sets patrol werewolves alight in daylight, driven by
 * the server entity tick. Each tick is skipped when LunarPatrols.suppressWolfDuplicate says so;
 * otherwise it is bracketed by WarfarePatrols.begin and then end or abort. Per player, a periodic
 * chance roll plus a fluid-free surface spot about 40 blocks away yields a bannered leader with a
 * permanent werewolf bad-omen effect and several escorts, each created, placed, finalized as a
 * PATROL spawn, flagged in persistent data and made persistent.
 */
package co.ralsaren.hunterpatrols;

import co.ralsaren.lunar.LunarPatrols;
import co.ralsaren.warfare.WarfarePatrols;
import co.ralsaren.werewolves.AdvancedWerewolfEntity;
import co.ralsaren.werewolves.AdvancedWerewolfRegistry;

import de.teamlapen.werewolves.core.ModBiomes;
import de.teamlapen.werewolves.core.ModEffects;
import de.teamlapen.werewolves.core.ModEntities;
import de.teamlapen.werewolves.entities.werewolf.BasicWerewolfEntity;
import de.teamlapen.werewolves.util.WerewolfVillageData;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = VcoHunterPatrols.MOD_ID)
public final class WerewolfPatrolHandler {
    public static void burnAndTrySpawnPatrol(EntityTickEvent.Post event) {
        // Patrol werewolves burn in daylight outside the werewolf forest.
        Entity burning = event.getEntity();
        // Every 20 ticks, an entity carrying either patrol flag is set alight for three seconds if
        // it is in a server level during the day and outside the werewolf forest biome.
        if (burning.tickCount > 0 && burning.tickCount % 20 == 0) {
            CompoundTag data = burning.getPersistentData();
            if (data.getBoolean(LEADER_TAG) || data.getBoolean(ESCORT_TAG)) {
                if (burning.level() instanceof ServerLevel burnServer && burnServer.isDay()
                        && !burnServer.getBiome(burning.blockPosition()).is(ModBiomes.WEREWOLF_FOREST)) {
                    burning.igniteForSeconds(3.0F);
                }
            }
        }

        // Spawning is tried only by server players on multiples of ATTEMPT_INTERVAL, and never
        // while PatrolRaidGate reports a bad-omen totem raid at the player.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount <= 0
                || player.tickCount % ATTEMPT_INTERVAL != 0 || PatrolRaidGate.isRaidActivePlayer(player)) {
            return;
        }
        if (!(player.level() instanceof ServerLevel server) || !Level.OVERWORLD.equals(server.dimension())
                || server.getDifficulty() == Difficulty.PEACEFUL) {
            return;
        }
        // Outside the forest, patrols spawn only at night; the biome also chooses which chance
        // PatrolChanceSupport returns.
        boolean forest = server.getBiome(player.blockPosition()).is(ModBiomes.WEREWOLF_FOREST);
        if (!forest && server.isDay()) {
            return;
        }

        RandomSource random = player.getRandom();
        // The roll passes when it is below the chance, e.g. a draw of 0.07 against a chance of
        // 0.1.
        if (random.nextFloat() >= PatrolChanceSupport.werewolfPatrolChance(forest)) {
            return;
        }
        BlockPos origin = findTarget(server, player, random);
        if (origin == null) {
            return;
        }

        // Created through the registry type so no cast is needed; a null create result aborts the
        // whole patrol. The plain create leaves the spawn finalization to placeAndFinalize alone.
        AdvancedWerewolfEntity leader = AdvancedWerewolfRegistry.ADVANCED_WEREWOLF.get().create(server);
        if (leader == null) {
            return;
        }
        // Finalization runs before the banner is set, so the banner overwrites whatever the head
        // slot then held.
        placeAndFinalize(server, leader, origin);
        leader.setItemSlot(EquipmentSlot.HEAD, WerewolfVillageData.createBanner(server.registryAccess()));
        leader.getPersistentData().putBoolean(LEADER_TAG, true);
        leader.setPersistenceRequired();
        leader.addEffect(new MobEffectInstance(ModEffects.BAD_OMEN_WEREWOLF, Integer.MAX_VALUE, 0, false, false, true));
        server.addFreshEntity(leader);

        boolean reinforced = random.nextFloat() < 0.1F;
        leader.getPersistentData().putBoolean("vco_reinforced_patrol", reinforced);
        // Escort count is 3, or 5 on a 15% roll, plus 2 when reinforced, so 3, 5 or 7; one
        // fullBanner roll covers every escort.
        int baseCount = random.nextFloat() < 0.15F ? 5 : 3;
        boolean fullBanner = random.nextFloat() < PatrolChanceSupport.werewolfFullBannerChance(forest);
        int pack = baseCount + (reinforced ? 2 : 0);
        for (int i = 0; i < pack; i++) {
            spawnEscort(server, origin, random, fullBanner);
        }
    }

    /**
     * Each escort takes its own spot within 4 blocks of the origin (nextInt(9) - 4 spans -4 to 4)
     * and is skipped if that spot or the block under it holds fluid, so a pack can be smaller than
     * rolled.
     */
    private static void spawnEscort(ServerLevel level, BlockPos origin, RandomSource random, boolean fullBanner) {
        // Guaranteed patrol members are beasts or survivalists only.
        EntityType<? extends BasicWerewolfEntity> type = random.nextInt(2) == 0
                ? ModEntities.WEREWOLF_BEAST.get() : ModEntities.WEREWOLF_SURVIVALIST.get();
        BlockPos pos = origin.offset(random.nextInt(9) - 4, 0, random.nextInt(9) - 4);
        pos = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos);
        if (!level.getFluidState(pos).isEmpty() || !level.getFluidState(pos.below()).isEmpty()) {
            return;
        }
        Mob wolf = type.create(level);
        if (wolf == null) {
            return;
        }
        placeAndFinalize(level, wolf, pos);
        wolf.getPersistentData().putBoolean(ESCORT_TAG, true);
        wolf.setPersistenceRequired();
        if (fullBanner) {
            wolf.setItemSlot(EquipmentSlot.HEAD, WerewolfVillageData.createBanner(level.registryAccess()));
        }
        level.addFreshEntity(wolf);
    }

    /** Positions the mob and runs the NeoForge finalize-spawn hook as a patrol spawn. */
    private static void placeAndFinalize(ServerLevel level, Mob wolf, BlockPos origin) {
        wolf.setPos(origin.getX() + 0.5D, origin.getY(), origin.getZ() + 0.5D);
        EventHooks.finalizeMobSpawn(wolf, level, level.getCurrentDifficultyAt(origin), MobSpawnType.PATROL, null);
    }

    /**
     * Tries up to 32 random angles on a 40-block ring, e.g. angle 0 gives offset (40, 0) and PI/2
     * gives (0, 40); returns the first surface block neither in nor on fluid, or null if all miss.
     */
    private static BlockPos findTarget(ServerLevel level, ServerPlayer player, RandomSource random) {
        BlockPos center = player.blockPosition();
        for (int i = 0; i < 32; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0D;
            int x = (int) Math.round(Math.cos(angle) * 40.0D);
            int z = (int) Math.round(Math.sin(angle) * 40.0D);
            BlockPos pos = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, center.offset(x, 0, z));
            if (level.getFluidState(pos).isEmpty() && level.getFluidState(pos.below()).isEmpty()) {
                return pos;
            }
        }
        return null;
    }

    /**
     * Measured in ticks; 1800 is 90 seconds at the normal 20 ticks per second.
     */
    private static final int ATTEMPT_INTERVAL = 1800;
    private static final float NORMAL_CHANCE = 0.05F;
    private static final float FOREST_CHANCE = 0.10F;
    private static final float FULL_BANNER_CHANCE = 0.0025F;
    private static final boolean TEST_BUILD = false;
    /**
     * Must match the werewolf literals that PatrolFollowHandler reads.
     */
    private static final String LEADER_TAG = "vco_werewolf_patrol_leader";
    private static final String ESCORT_TAG = "vco_werewolf_patrol_escort";

    private WerewolfPatrolHandler() {}

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (LunarPatrols.suppressWolfDuplicate(event.getEntity())) return;
        tickWithWarfare(event);
    }

    /**
     * end(null) runs on every normal return, early returns included; any throwable calls abort
     * instead and is rethrown.
     */
    public static void tickWithWarfare(EntityTickEvent.Post event) {
        WarfarePatrols.begin();
        try {
            burnAndTrySpawnPatrol(event);
            WarfarePatrols.end(null);
        } catch (Throwable throwable) {
            WarfarePatrols.abort();
            throw throwable;
        }
    }
}
