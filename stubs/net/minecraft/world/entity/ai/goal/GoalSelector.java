// Stand-in for Minecraft (net.minecraft): a mob's goals by priority; each tick it stops the goals that may not go on and starts the ones that can.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    /** Lower numbers come first and may take flags from running goals of higher numbers. */
    public void addGoal(int priority, Goal goal) {
        // A goal added twice is kept twice here, whereas the game keeps its wrapped goals in a set
        // that compares them by goal, so it drops the repeat.
        goals.add(new WrappedGoal(priority, goal));
    }

    public void tick() {
        for (WrappedGoal wrapped : List.copyOf(goals)) {
            if (wrapped.running && !wrapped.goal.canContinueToUse()) {
                stop(wrapped);
            }
        }
        List<WrappedGoal> byPriority = new ArrayList<>(goals);
        // Goals are tried lowest number first here, whereas the game tries them in the order they
        // were added.
        byPriority.sort((a, b) -> Integer.compare(a.priority, b.priority));
        for (WrappedGoal wrapped : byPriority) {
            if (!wrapped.running && canTakeFlags(wrapped) && wrapped.goal.canUse()) {
                for (Goal.Flag flag : wrapped.goal.getFlags()) {
                    WrappedGoal holder = lockedFlags.get(flag);
                    if (holder != null && holder.running) {
                        stop(holder);
                    }
                    lockedFlags.put(flag, wrapped);
                }
                wrapped.running = true;
                wrapped.goal.start();
            }
        }
        for (WrappedGoal wrapped : List.copyOf(goals)) {
            if (wrapped.running) {
                wrapped.goal.tick();
            }
        }
    }

    private boolean canTakeFlags(WrappedGoal wrapped) {
        for (Goal.Flag flag : wrapped.goal.getFlags()) {
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && holder.running && (holder.priority <= wrapped.priority || !holder.goal.isInterruptable())) {
                return false;
            }
        }
        return true;
    }

    private void stop(WrappedGoal wrapped) {
        wrapped.running = false;
        wrapped.goal.stop();
        lockedFlags.values().removeIf(holder -> holder == wrapped);
    }

    private static final class WrappedGoal {
        private final int priority;
        private final Goal goal;
        private boolean running;

        private WrappedGoal(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
