// Stand-in for Minecraft (net.minecraft): which criteria of an advancement a player has met; done when all are.
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdvancementProgress {
    private final Set<String> criteria;
    private final Set<String> granted = new LinkedHashSet<>();

    public AdvancementProgress(Set<String> criteria) {
        this.criteria = Set.copyOf(criteria);
    }

    public Iterable<String> getCompletedCriteria() {
        return granted;
    }

    public boolean isDone() {
        return !criteria.isEmpty() && granted.containsAll(criteria);
    }

    /** Meets the criterion; false when the advancement has no such criterion or it was met already. */
    public boolean grantProgress(String criterion) {
        return criteria.contains(criterion) && granted.add(criterion);
    }
}
