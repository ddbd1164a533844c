/*
 * Lets a lycanthrope villager that became a wolf return as a plain villager. mark saves the
 * lycanthrope's data and a return time one minute ahead into the wolf's tag. On each server tick
 * of a marked wolf, tick first pauses that time across skipped ticks. Once the time is reached, it
 * spawns a villager from the saved data at the wolf's position and rotation, and discards the wolf
 * if the villager was added.
 */
package co.ralsaren.lycan;

import co.ralsaren.warfare.WarfareFactions;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public final class LycanWolfRecovery {
    private LycanWolfRecovery() {
    }

    public static void mark(LycanthropeVillager lycan, Mob wolf) {
        CompoundTag tag = WarfareFactions.tag(wolf);
        CompoundTag original = new CompoundTag();
        lycan.saveWithoutId(original);
        original.remove("UUID");
        original.remove("id");
        // Timer keys are removed so the recovered villager does not inherit lycan or infection
        // deadlines.
        original.remove("vco_lycan_return_at");
        original.remove("vco_lycan_infection_until");
        tag.put("vco_lycan_wolf_original", original);
        // 20 ticks a second times 60 seconds, so the return comes 1200 ticks after marking.
        tag.putLong("vco_lycan_wolf_return_at", lycan.level().getGameTime() + 20L * 60L);
    }

    public static void tick(EntityTickEvent.Post event) {
        // The pause runs before the return check, so skipped ticks push the deadline out first.
        LycanManualAndTimerFix.freezeWolf(event);
        Entity entity = event.getEntity();
        if (!entity.isAlive() || !(entity.level() instanceof ServerLevel level)) {
            return;
        }
        CompoundTag tag = WarfareFactions.tag(entity);
        if (!tag.contains("vco_lycan_wolf_original") || level.getGameTime() < tag.getLong("vco_lycan_wolf_return_at")) {
            return;
        }
        Villager villager = EntityType.VILLAGER.create(level);
        if (villager == null) {
            return;
        }
        // Works on a copy, so the stored compound stays whole if adding the villager fails and the
        // wolf lives on.
        CompoundTag original = tag.getCompound("vco_lycan_wolf_original").copy();
        original.remove("UUID");
        original.remove("id");
        original.remove("vco_lycan_return_at");
        original.remove("vco_lycan_infection_until");
        villager.load(original);
        // load restores the saved position, so the villager is moved onto the wolf only
        // afterwards.
        villager.moveTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
        if (level.addFreshEntity(villager)) {
            entity.discard();
        }
    }
}
