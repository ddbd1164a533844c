/*
 * Gives extra abilities to mobs flagged both as commander and as raid aggressor, chosen by their
 * faction number. Once a second, a faction 0 commander fighting a living target rallies nearby
 * allies from the same raid, and a faction 2 commander below 40% health enrages itself. Each of
 * these two abilities keeps its own cooldown timestamp in the mob's tag. A faction 1 commander
 * instead heals from hits it deals itself to entities outside faction 1.
 */
package co.ralsaren.warfare;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "vco_hunter_patrols")
public final class CommanderAbilities {
    private CommanderAbilities() {}

    private static boolean commander(Mob mob) {
        CompoundTag tag = WarfareFactions.tag(mob);
        return tag.getBoolean("vco_commander") && tag.getBoolean("vco_raid_aggressor") && mob.isAlive();
    }

    @SubscribeEvent
    public static void tick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        // The tickCount % 20 check limits the work to every 20th tick of each mob, about once a
        // second.
        if (!(entity instanceof Mob mob) || !(mob.level() instanceof ServerLevel level) || mob.tickCount % 20 != 0 || !commander(mob))
            return;

        CompoundTag tag = WarfareFactions.tag(mob);
        long now = level.getGameTime();
        int faction = WarfareFactions.faction(mob);
        // A missing timestamp reads as 0, so the first rally fires at once.
        if (faction == 0 && mob.getTarget() != null && mob.getTarget().isAlive() && now >= tag.getLong("vco_commander_next_rally")) {
            String key = tag.getString("vco_raid_key");
            for (LivingEntity ally : level.getEntitiesOfClass(LivingEntity.class, mob.getBoundingBox().inflate(16))) {
                CompoundTag allyTag = WarfareFactions.tag(ally);
                if (ally.isAlive()
                        && WarfareFactions.faction(ally) == 0
                        && allyTag.getBoolean("vco_raid_aggressor")
                        && key.equals(allyTag.getString("vco_raid_key"))) {
                    ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 160, 0, false, true));
                    ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 160, 0, false, true));
                }
            }
            tag.putLong("vco_commander_next_rally", now + 300);
        } else if (faction == 2 && mob.getHealth() < mob.getMaxHealth() * 0.4F && now >= tag.getLong("vco_commander_next_rage")) {
            mob.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 200, 1, false, true));
            mob.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 200, 0, false, true));
            tag.putLong("vco_commander_next_rage", now + 400);
        }
    }

    @SubscribeEvent
    public static void damage(LivingDamageEvent.Post event) {
        // Requiring the direct entity to be the commander excludes damage delivered through
        // another entity, such as a projectile. Self-damage and hits on faction 1 members also
        // give nothing.
        if (!(event.getSource().getEntity() instanceof Mob commander)
                || !(commander.level() instanceof ServerLevel)
                || !commander(commander)
                || WarfareFactions.faction(commander) != 1
                || event.getSource().getDirectEntity() != commander
                || event.getNewDamage() <= 0
                || event.getSource().getEntity() == event.getEntity()
                || WarfareFactions.faction(event.getEntity()) == 1)
            return;
        // Heals a quarter of the damage actually dealt, capped at 4: 8 damage heals 2, and 20
        // damage heals 4.
        commander.heal(Math.min(4, event.getNewDamage() * 0.25F));
    }
}
