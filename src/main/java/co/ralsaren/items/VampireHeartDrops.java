/*
 * On each death of an advanced vampire killed by a server player, decides whether to drop a
 * vampire heart. A stake execution always drops one: stake in the main hand, stake damage, the
 * hunter's STAKE2 skill, and a victim that cannot see the killer. A kill with the heart seeker
 * ultimate by a vampire-faction player drops one with a 1% chance. A boolean in the vampire's tag
 * marks it as processed, so later death events for the same entity are ignored.
 */
package co.ralsaren.items;

import co.ralsaren.warfare.WarfareFactions;

import de.teamlapen.lib.lib.util.UtilLib;
import de.teamlapen.vampirism.api.VReference;
import de.teamlapen.vampirism.api.entity.player.IFactionPlayer;
import de.teamlapen.vampirism.core.ModDamageTypes;
import de.teamlapen.vampirism.core.ModItems;
import de.teamlapen.vampirism.entity.factions.FactionPlayerHandler;
import de.teamlapen.vampirism.entity.player.hunter.skills.HunterSkills;
import de.teamlapen.vampirism.entity.vampire.AdvancedVampireEntity;
import de.teamlapen.vampirism.items.StakeItem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/** Drops a vampire heart after a stake execution, or with a small chance after a heart seeker ultimate kill. */
@EventBusSubscriber(modid = "vco_hunter_patrols")
public final class VampireHeartDrops {
    private static final String PROCESSED = "vco_vampire_heart_processed";

    private VampireHeartDrops() {
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof AdvancedVampireEntity vampire)) return;
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        // The flag set further down makes the check a one-time event per vampire.
        if (WarfareFactions.tag(vampire).getBoolean(PROCESSED)) return;

        ItemStack main = player.getMainHandItem();
        boolean stakeExecution = main.getItem() instanceof StakeItem
                && event.getSource().is(ModDamageTypes.STAKE)
                && hasStakeExecutionSkill(player)
                && !UtilLib.canReallySee(vampire, player, true);
        // Besides the weapon, the killer must currently belong to the vampire faction.
        boolean heartSeekerKill = main.is(ModItems.HEART_SEEKER_ULTIMATE.get())
                && FactionPlayerHandler.get(player).getCurrentFaction() == VReference.VAMPIRE_FACTION;
        if (!stakeExecution && !heartSeekerKill) return;

        // The flag is set before the roll, so a failed 1% roll also ends processing for this
        // vampire.
        WarfareFactions.tag(vampire).putBoolean(PROCESSED, true);
        Item heart;
        // 0.01F is a 1% chance. If VAMPIRE_HEART has not been registered yet it is null, and no
        // drop happens.
        if ((stakeExecution || vampire.getRandom().nextFloat() < 0.01F)
                && (heart = VcoLevelSixItems.VAMPIRE_HEART) != null)
            vampire.spawnAtLocation(new ItemStack(heart));
    }

    private static boolean hasStakeExecutionSkill(ServerPlayer player) {
        // With no current faction player the result is false, as it is for any faction other than
        // hunter.
        IFactionPlayer hunter = FactionPlayerHandler.getCurrentFactionPlayer(player).orElse(null);
        return hunter != null && hunter.getFaction() == VReference.HUNTER_FACTION
                && hunter.getSkillHandler().isSkillEnabled(HunterSkills.STAKE2.get());
    }
}
