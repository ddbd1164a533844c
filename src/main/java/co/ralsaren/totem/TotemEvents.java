/*
 * Connects totem features to NeoForge game events. A right-click on a totem top either inserts a
 * core or opens the totem menu. Mobs tagged with vco_totem_home hold the packed position of their
 * totem. On death that tag is used to remove them from the village's Guards list, and the target
 * and damage handlers use it to stop fights within one faction. Join and tick events pass mobs and
 * entities on to the raid, loadout, naming, AI and wave helpers.
 */
package co.ralsaren.totem;

import co.ralsaren.items.HolyGarlicProcess;
import co.ralsaren.patch.VcoPatchHooks;
import co.ralsaren.warfare.IdentityPatch;
import co.ralsaren.warfare.WarfareFactions;
import co.ralsaren.warfare.WarfareNameFix;
import co.ralsaren.warfare.WarfareRaids;

import de.teamlapen.vampirism.blockentity.TotemBlockEntity;
import de.teamlapen.vampirism.blocks.TotemTopBlock;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "vco_hunter_patrols")
public final class TotemEvents {
    /**
     * Runs at highest priority, so HolyGarlicProcess sees every block right-click before the totem
     * filters return.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void use(PlayerInteractEvent.RightClickBlock event) {
        HolyGarlicProcess.onRightClick(event);
        if (!(event.getLevel().getBlockState(event.getPos()).getBlock() instanceof TotemTopBlock)) return;
        if (!(event.getLevel().getBlockEntity(event.getPos()) instanceof TotemBlockEntity totem)) return;
        // The event is cancelled for both hands and on both sides, so the block's default use
        // never runs; only the server-side main hand goes on to insert a core or open the menu.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (event.getHand() != InteractionHand.MAIN_HAND || !(event.getEntity() instanceof ServerPlayer sp)) return;
        if (TotemCoreSystem.tryInsert(sp, totem)) return;
        // The second argument sends the totem position to the client, where the menu is built for
        // the same block.
        sp.openMenu(
                new SimpleMenuProvider((id, inv, e) -> new TotemMenu(id, inv, event.getPos()),
                        Component.translatable("vco.totem.title")),
                event.getPos()
        );
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void royalJoin(EntityJoinLevelEvent e) {
        // Only server-side mobs are passed to the raid, health, loadout and name helpers, while
        // TotemWaveSupport receives every joining entity on both sides.
        if (!e.getLevel().isClientSide() && e.getEntity() instanceof Mob mob) {
            WarfareRaids.reconcileRaidMobOnJoin(mob);
            TotemService.royalHealth(mob, false);
            TotemService.commanderHealth(mob, false);
            RoyalLoadout.onJoin(mob);
            WarfareNameFix.onJoin(mob);
        }
        TotemWaveSupport.onJoin(e.getEntity());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent e) {
        if (!(e.getEntity().level() instanceof ServerLevel level)) return;
        var tag = WarfareFactions.tag(e.getEntity());
        // The tag's long is a packed block position, the same key TotemStore.village uses for the
        // totem's record.
        if (!tag.contains("vco_totem_home")) return;
        TotemStore store = TotemStore.get(level);
        var village = store.village(tag.getLong("vco_totem_home"));
        // Guards is keyed by UUID string; if the compound is missing, getCompound returns an empty
        // tag, so the removal does nothing.
        village.getCompound("Guards").remove(e.getEntity().getUUID().toString());
        store.setDirty();
    }

    @SubscribeEvent
    public static void target(LivingChangeTargetEvent e) {
        // A null target means the mob is dropping its target, which is always allowed.
        if (e.getNewAboutToBeSetTarget() == null) return;
        if (!WarfareFactions.tag(e.getEntity()).contains("vco_totem_home")) return;
        int attacker = WarfareFactions.faction(e.getEntity());
        // A negative faction never matches, so factionless mobs keep their targets; only
        // same-faction targets are cleared.
        if (attacker >= 0 && attacker == WarfareFactions.faction(e.getNewAboutToBeSetTarget())) e.setNewAboutToBeSetTarget(null);
    }

    @SubscribeEvent
    public static void damage(LivingIncomingDamageEvent e) {
        // Fear damage is applied to every incoming hit before the faction filters below.
        VcoPatchHooks.applyFearDamage(e);
        Entity attacker = e.getSource().getEntity();
        if (!(attacker instanceof Mob)) return;
        // Friendly fire is blocked if either the attacking mob or the victim belongs to a totem
        // village.
        if (!WarfareFactions.tag(attacker).contains("vco_totem_home")
                && !WarfareFactions.tag(e.getEntity()).contains("vco_totem_home")) return;
        int attackerFaction = WarfareFactions.faction(attacker);
        if (attackerFaction >= 0 && attackerFaction == WarfareFactions.faction(e.getEntity())) e.setCanceled(true);
    }

    @SubscribeEvent
    public static void royalTick(EntityTickEvent.Post e) {
        HolyGarlicProcess.onEntityTickEvent(e);
        RoyalLoadout.tickEntity(e.getEntity());
        DefenderOrderAI.tick(e.getEntity());
        IdentityPatch.tick(e.getEntity());
    }
}
