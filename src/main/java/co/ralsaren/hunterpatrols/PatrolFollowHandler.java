/*
 * Pulls patrol members back toward their leaders and drives idle werewolf leaders, on every tenth
 * tick of each server-side entity unless WarfarePatrols.follow takes the event first. Tagged
 * werewolf escorts chase the nearest tagged werewolf leader, tagged werewolf leaders pick a player
 * or a wander point, and basic hunters and vampires look for the nearest tagged leader of their
 * own kind. Leaders and escorts are known only by boolean flags in persistent data, so spawning
 * code must use the same keys. All range checks compare squared distances, so 144.0 means 12
 * blocks.
 */
package co.ralsaren.hunterpatrols;

import co.ralsaren.warfare.WarfarePatrols;
import co.ralsaren.werewolves.AdvancedWerewolfEntity;

import de.teamlapen.vampirism.entity.hunter.AdvancedHunterEntity;
import de.teamlapen.vampirism.entity.hunter.BasicHunterEntity;
import de.teamlapen.vampirism.entity.vampire.AdvancedVampireEntity;
import de.teamlapen.vampirism.entity.vampire.BasicVampireEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = VcoHunterPatrols.MOD_ID)
public final class PatrolFollowHandler {
    /**
     * The vampire escort key must equal the literal that PatrolVampireAI checks; both escort keys
     * are also written here when a member is claimed.
     */
    private static final String HUNTER_LEADER_TAG = "vco_hunter_patrol_leader";
    private static final String VAMPIRE_LEADER_TAG = "vco_vampire_patrol_leader";
    private static final String HUNTER_ESCORT_TAG = "vco_hunter_patrol_escort";
    private static final String VAMPIRE_ESCORT_TAG = "vco_vampire_patrol_escort";

    private PatrolFollowHandler() {
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (WarfarePatrols.follow(event)) {
            return;
        }
        Entity entity = event.getEntity();
        // Work happens only when tickCount is a multiple of 10, e.g. 20 but not 25.
        if (entity.tickCount % 10 != 0) {
            return;
        }
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        // These two checks are separate ifs, and the hunter/vampire branch below still runs after
        // them.
        if (entity instanceof Mob mob && mob.getPersistentData().getBoolean("vco_werewolf_patrol_escort")) {
            followWerewolf(level, mob);
        }
        if (entity instanceof AdvancedWerewolfEntity leader && leader.getPersistentData().getBoolean("vco_werewolf_patrol_leader")) {
            driveWerewolfLeader(level, leader);
        }
        if (entity instanceof BasicHunterEntity hunter) {
            followHunter(level, hunter);
        } else if (entity instanceof BasicVampireEntity vampire) {
            followVampire(level, vampire);
        }
    }

    /**
     * An unflagged hunter is claimed only within 12 blocks (144 squared) of the leader; once
     * flagged it follows from anywhere inside the 64-block search, so one at 30 blocks is moved
     * but never newly claimed.
     */
    private static void followHunter(ServerLevel level, BasicHunterEntity hunter) {
        AdvancedHunterEntity leader = nearestHunterLeader(level, hunter, 64.0D);
        if (leader == null) {
            return;
        }
        boolean marked = hunter.getPersistentData().getBoolean(HUNTER_ESCORT_TAG);
        double distance = hunter.distanceToSqr(leader);
        if (!marked) {
            if (distance > 144.0D) {
                return;
            }
            // Claim only members that are already near this leader.
            hunter.getPersistentData().putBoolean(HUNTER_ESCORT_TAG, true);
        }
        follow(hunter, leader, distance);
    }

    private static void followVampire(ServerLevel level, BasicVampireEntity vampire) {
        // Runs before the leader lookup, so it applies even with no leader in range.
        PatrolVampireAI.keepPatrolVampireBrave(vampire);
        AdvancedVampireEntity leader = nearestVampireLeader(level, vampire, 64.0D);
        if (leader == null) {
            return;
        }
        boolean marked = vampire.getPersistentData().getBoolean(VAMPIRE_ESCORT_TAG);
        double distance = vampire.distanceToSqr(leader);
        if (!marked) {
            if (distance > 144.0D) {
                return;
            }
            // Claim only members that are already near this leader.
            vampire.getPersistentData().putBoolean(VAMPIRE_ESCORT_TAG, true);
        }
        follow(vampire, leader, distance);
    }

    /**
     * Does nothing while the follower has a target, so fighting wins over regrouping. Moves only
     * beyond 5 blocks (25 squared), at 1.35 beyond 16 blocks (256 squared) and 1.15 otherwise: 10
     * blocks away, 100 gives 1.15.
     */
    private static void follow(Mob follower, Entity leader, double distance) {
        if (follower.getTarget() != null) {
            return;
        }
        if (distance > 25.0D) {
            follower.getNavigation().moveTo(leader, distance > 256.0D ? 1.35D : 1.15D);
        }
    }

    /**
     * Searches a cube of half-width radius, then keeps only flagged leaders strictly closer than
     * radius, because bestDistance starts at radius squared; a leader 70 blocks away in a cube
     * corner is dropped. Returns null if none qualifies, and the first in list order on ties.
     */
    private static AdvancedHunterEntity nearestHunterLeader(ServerLevel level, Entity reference, double radius) {
        List<AdvancedHunterEntity> leaders = level.getEntitiesOfClass(AdvancedHunterEntity.class, reference.getBoundingBox().inflate(radius));
        AdvancedHunterEntity best = null;
        double bestDistance = radius * radius;
        for (AdvancedHunterEntity candidate : leaders) {
            if (!candidate.getPersistentData().getBoolean(HUNTER_LEADER_TAG)) {
                continue;
            }
            double distance = reference.distanceToSqr(candidate);
            if (distance < bestDistance) {
                best = candidate;
                bestDistance = distance;
            }
        }
        return best;
    }

    private static AdvancedVampireEntity nearestVampireLeader(ServerLevel level, Entity reference, double radius) {
        List<AdvancedVampireEntity> leaders = level.getEntitiesOfClass(AdvancedVampireEntity.class, reference.getBoundingBox().inflate(radius));
        AdvancedVampireEntity best = null;
        double bestDistance = radius * radius;
        for (AdvancedVampireEntity candidate : leaders) {
            if (!candidate.getPersistentData().getBoolean(VAMPIRE_LEADER_TAG)) {
                continue;
            }
            double distance = reference.distanceToSqr(candidate);
            if (distance < bestDistance) {
                best = candidate;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * Unlike hunters and vampires, werewolf escorts are never claimed here: only mobs already
     * flagged reach this method.
     */
    private static void followWerewolf(ServerLevel level, Mob follower) {
        AdvancedWerewolfEntity leader = nearestWerewolfLeader(level, follower, 64.0D);
        if (leader == null) {
            return;
        }
        double distance = follower.distanceToSqr(leader);
        followWerewolfPaced(follower, leader, distance);
    }

    private static AdvancedWerewolfEntity nearestWerewolfLeader(ServerLevel level, Entity reference, double radius) {
        List<AdvancedWerewolfEntity> leaders = level.getEntitiesOfClass(AdvancedWerewolfEntity.class, reference.getBoundingBox().inflate(radius));
        AdvancedWerewolfEntity best = null;
        double bestDistance = radius * radius;
        for (AdvancedWerewolfEntity candidate : leaders) {
            if (!candidate.getPersistentData().getBoolean("vco_werewolf_patrol_leader")) {
                continue;
            }
            double distance = reference.distanceToSqr(candidate);
            if (distance < bestDistance) {
                best = candidate;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * Stays put while targeting or within 6 blocks (36 squared); otherwise moves at 0.82 beyond 15
     * blocks (225 squared) and 0.62 in between, e.g. 0.62 at 10 blocks.
     */
    private static void followWerewolfPaced(Mob follower, Entity leader, double distance) {
        if (follower.getTarget() != null || distance <= 36.0D) {
            return;
        }
        follower.getNavigation().moveTo(leader, distance > 225.0D ? 0.82D : 0.62D);
    }

    /**
     * An idle leader takes as target the nearest player within 20 blocks who is in neither
     * creative nor spectator mode; a leader that has a target gets no wandering from this method.
     */
    private static void driveWerewolfLeader(ServerLevel level, AdvancedWerewolfEntity leader) {
        if (leader.getTarget() == null) {
            Player victim = level.getNearestPlayer(leader.getX(), leader.getY(), leader.getZ(), 20.0D,
                    entity -> entity instanceof Player player && !player.isCreative() && !player.isSpectator());
            if (victim != null) {
                leader.setTarget(victim);
            }
        }
        if (leader.getTarget() != null) {
            return;
        }
        PathNavigation navigation = leader.getNavigation();
        navigation.setSpeedModifier(0.72D);
        // A new wander point is picked only after the current path has finished; the speed is set
        // first so a path still running also uses it.
        if (!navigation.isDone()) {
            return;
        }
        RandomSource random = leader.getRandom();
        // nextInt(25) - 12 spans -12 to 12, e.g. draws 0 and 24 give offset (-12, 0, 12); the Y is
        // then replaced by the surface height.
        BlockPos target = leader.blockPosition().offset(random.nextInt(25) - 12, 0, random.nextInt(25) - 12);
        target = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, target);
        // Surface points in or on fluid are skipped; the leader just tries again on a later tick.
        if (level.getFluidState(target).isEmpty() && level.getFluidState(target.below()).isEmpty()) {
            navigation.moveTo(target.getX() + 0.5D, target.getY(), target.getZ() + 0.5D, 0.72D);
        }
    }
}
