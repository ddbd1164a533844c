package co.ralsaren.endgame;

import java.lang.reflect.Method;

import net.minecraft.world.entity.Entity;

public final class EndgameDamageHooks {
    private EndgameDamageHooks() {
    }

    /* Forwards a damaging hit to WantedEndgame.pushed via reflection, then
       notifies the patrol retaliation support. */
    public static void pushed(Entity entity, Entity source) {
        // Resolved by name on each call. Any failure is ignored, so a missing class does not block
        // the retaliation call below.
        try {
            Class<?> type = Class.forName("co.ralsaren.endgame.WantedEndgame");
            Method method = type.getMethod("pushed", Entity.class, Entity.class);
            method.invoke(null, entity, source);
        } catch (Throwable ignored) {
        }

        // Runs whether or not the reflective call above succeeded.
        PatrolRetaliationSupport.onLeaderHurt(entity, source);
    }
}
