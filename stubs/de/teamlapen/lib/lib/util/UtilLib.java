// Stand-in for Vampirism's library (de.teamlapen.lib): small helpers for entities.
package de.teamlapen.lib.lib.util;

import net.minecraft.world.entity.LivingEntity;

public final class UtilLib {
    /** Half the angle of an entity's field of view, in degrees. */
    private static final double HALF_FIELD_OF_VIEW = 60.0;

    private UtilLib() {
    }

    /**
     * Whether the target is within the entity's field of view around the way it looks (its yaw and
     * pitch); with alsoRaytrace, the entity must also have a line of sight to it.
     */
    public static boolean canReallySee(LivingEntity entity, LivingEntity target, boolean alsoRaytrace) {
        double yaw = Math.toRadians(entity.getYRot());
        double pitch = Math.toRadians(entity.getXRot());
        double lookX = -Math.sin(yaw) * Math.cos(pitch);
        double lookY = -Math.sin(pitch);
        double lookZ = Math.cos(yaw) * Math.cos(pitch);
        double dx = target.getX() - entity.getX();
        double dy = target.getY() - entity.getY();
        double dz = target.getZ() - entity.getZ();
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (length > 0) {
            double cos = (lookX * dx + lookY * dy + lookZ * dz) / length;
            if (cos < Math.cos(Math.toRadians(HALF_FIELD_OF_VIEW))) {
                return false;
            }
        }
        return !alsoRaytrace || entity.hasLineOfSight(target);
    }
}
