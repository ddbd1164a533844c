// Stand-in for Minecraft (net.minecraft): a mob's navigation; it records where the mob was sent and moves it there on the mob's next tick.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    protected final Mob mob;
    private Vec3 destination;
    private double speedModifier;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        this.destination = new Vec3(x, y, z);
        this.speedModifier = speed;
        return true;
    }

    /** Heads for where the entity is now. */
    public boolean moveTo(Entity entity, double speed) {
        return moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
    }

    public void setSpeedModifier(double speed) {
        this.speedModifier = speed;
    }

    public boolean isDone() {
        return destination == null;
    }

    public void stop() {
        destination = null;
    }

    /** The mob's tick: it moves to the recorded destination, which is then reached. */
    public void tick() {
        // Moves all the way at once, ignoring speed; the game walks a computed path.
        if (destination != null) {
            Vec3 movement = destination.subtract(mob.position());
            destination = null;
            mob.move(MoverType.SELF, movement);
        }
    }
}
