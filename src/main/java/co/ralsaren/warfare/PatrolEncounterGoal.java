/*
 * A targeting goal that makes a patrol mob fight hostile patrol mobs nearby; raid aggressors are
 * excluded on both sides. canUse searches at most once per 20 game ticks. It keeps the current
 * target if that target still qualifies within 20 blocks, and otherwise picks the nearest visible
 * qualifying mob closer than 20 blocks. The goal lets go once the target dies, stops being
 * hostile, or is more than 28 blocks away.
 */
package co.ralsaren.warfare;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

public final class PatrolEncounterGoal extends Goal {
    private final Mob mob;
    private Mob target;
    private long nextSearch;

    public PatrolEncounterGoal(Mob mob) {
        this.mob = mob;
        // Claiming only the TARGET flag means this goal competes only with other goals that use
        // the target slot.
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        if (!WarfareFactions.patrol(mob) || WarfareFactions.tag(mob).getBoolean("vco_raid_aggressor")) {
            return false;
        }
        long now = mob.level().getGameTime();
        if (now < nextSearch) {
            return false;
        }
        // The timestamp advances even when no target is found, so a failed search is not repeated
        // for another 20 ticks.
        nextSearch = now + 20;
        LivingEntity current = mob.getTarget();
        if (current instanceof Mob other
                && other.isAlive()
                && WarfareFactions.patrol(other)
                && !WarfareFactions.tag(other).getBoolean("vco_raid_aggressor")
                && WarfareRules.hostile(WarfareFactions.faction(mob), WarfareFactions.faction(other))
                && mob.distanceToSqr(other) <= 400) {
            target = other;
            return true;
        }
        int side = WarfareFactions.faction(mob);
        // best starts at 400, which is 20 blocks squared, so ENCOUNTER_RADIUS only bounds the box
        // scan and every candidate must also be nearer than 20 blocks. Each closer hit then
        // tightens best.
        double best = 400;
        target = null;
        for (Mob other : mob.level().getEntitiesOfClass(Mob.class, mob.getBoundingBox().inflate(WarfareRules.ENCOUNTER_RADIUS))) {
            double distance = mob.distanceToSqr(other);
            if (other == mob
                    || !other.isAlive()
                    || !WarfareFactions.patrol(other)
                    || WarfareFactions.tag(other).getBoolean("vco_raid_aggressor")
                    || !WarfareRules.hostile(side, WarfareFactions.faction(other))
                    || distance >= best
                    || !mob.getSensing().hasLineOfSight(other))
                continue;
            target = other;
            best = distance;
        }
        return target != null;
    }

    @Override
    public boolean canContinueToUse() {
        // 784 is 28 blocks squared, wider than the 20-block pickup range.
        return target != null
                && target.isAlive()
                && WarfareRules.hostile(WarfareFactions.faction(mob), WarfareFactions.faction(target))
                && mob.distanceToSqr(target) <= 784;
    }

    @Override
    public void start() {
        mob.setTarget(target);
    }

    @Override
    public void stop() {
        // Clears the mob's target only when it is still the one this goal chose, leaving alone a
        // target set by another goal.
        if (mob.getTarget() == target) {
            mob.setTarget(null);
        }
        target = null;
    }
}
