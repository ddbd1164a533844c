/*
 * Registers a "/vco_test event" command tree for operators, but only when LunarEvents.fast() finds
 * its marker. Its subcommands start a named or random event through LunarEvents.start, end the
 * current one through LunarEvents.stop, or print a status report. The report combines LunarCycle
 * timing, LunarPatrols.chances and the LunarSpawns multipliers. Every subcommand works on the
 * overworld's persisted lunar state, so a start can fail when LunarEvents refuses it.
 */
package co.ralsaren.lunar;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** Debug-only controls, registered only when the fast-spawn marker is present. */
@EventBusSubscriber(modid = "vco_hunter_patrols")
public final class LunarCommands {
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // Returning before anything is built means that, without the marker, "vco_test" is never
        // added to the dispatcher.
        if (!LunarEvents.fast()) return;
        LiteralArgumentBuilder<CommandSourceStack> lunar = Commands.literal("event").requires(source -> source.hasPermission(2));
        for (LunarCycle.Event e : LunarCycle.Event.values()) {
            if (e != LunarCycle.Event.NONE) {
                // Each non-NONE constant becomes a lowercase literal, e.g. GREAT_HUNT becomes
                // "great_hunt"; the lambda captures that iteration's constant.
                lunar.then(Commands.literal(e.name().toLowerCase(Locale.ROOT)).executes(c -> start(c.getSource(), e)));
            }
        }
        // 1 + nextInt(3) gives 1 to 3, so it skips NONE at index 0; this relies on the enum
        // keeping NONE first.
        lunar.then(Commands.literal("random").executes(c -> start(c.getSource(),
            LunarCycle.Event.values()[1 + c.getSource().getServer().overworld().random.nextInt(3)])));
        lunar.then(Commands.literal("stop").executes(c -> {
            LunarEvents.stop(c.getSource().getServer());
            c.getSource().sendSuccess(() -> Component.literal("VCO: event stopped; normal coefficients restored."), false);
            return 1;
        }));
        lunar.then(Commands.literal("status").executes(c -> {
            ServerLevel level = c.getSource().getServer().overworld();
            LunarCycle.Event active = LunarEvents.active(level);
            // Ticks until the next day boundary, e.g. day time 14000 gives 10000 ticks, shown as
            // 500.0 s; this is 0 during the day.
            long night = LunarCycle.remaining(level.getDayTime());
            // Main-check rates (main = true) outside the two forests, then with the Vampire Forest
            // flag, then with the Werewolf Forest flag.
            double[] base = LunarPatrols.chances(active, true, false, false);
            double[] vampire = LunarPatrols.chances(active, true, true, false);
            double[] werewolf = LunarPatrols.chances(active, true, false, true);
            // During the day all three columns are replaced by fixed rates: 50% hunter and 0% for
            // the other two.
            if (!LunarCycle.night(level.getDayTime())) { base = new double[]{0.5, 0, 0}; vampire = base.clone(); werewolf = base.clone(); }
            String text = String.format(Locale.ROOT, "VCO: %s; until morning: %d ticks (%.1f s). Main patrol check: 200 ticks.\nH/V/W per check: %.2f%% / %.2f%% / %.2f%%; Vampire Forest: %.2f%% / %.2f%% / %.2f%%; Werewolf Forest: %.2f%% / %.2f%% / %.2f%%.\nSecondary werewolf check: %s. Natural weights x%d, groups x%d; tent basic hunters: %s.", active, night, night / 20.0,
                base[0] * 100, base[1] * 100, base[2] * 100,
                vampire[0] * 100, vampire[1] * 100, vampire[2] * 100,
                werewolf[0] * 100, werewolf[1] * 100, werewolf[2] * 100,
                active == LunarCycle.Event.WOLF_MOON ? "disabled during Wolf Moon (no duplicate wolf roll)" : "50% outside / 100% inside Werewolf Forest; daytime outside forest disabled",
                active == LunarCycle.Event.NONE ? 1 : LunarSpawns.WEIGHT_MULTIPLIER,
                active == LunarCycle.Event.NONE ? 1 : LunarSpawns.GROUP_MULTIPLIER,
                active == LunarCycle.Event.GREAT_HUNT ? "3 per batch, nearby limit 3" : "standard");
            if (!LunarCycle.night(level.getDayTime())) text = "VCO: daytime, no event. Standard daytime patrol coefficients apply. " + text;
            // The text is copied into an effectively final local because the lambda cannot capture
            // the reassigned variable.
            String result = text;
            c.getSource().sendSuccess(() -> Component.literal(result), false);
            return 1;
        }));
        event.getDispatcher().register(Commands.literal("vco_test").requires(source -> source.hasPermission(2)).then(lunar));
    }

    /**
     * Returns 1 on success and 0 on refusal; on success the only feedback is the start broadcast
     * sent by LunarEvents.start.
     */
    private static int start(CommandSourceStack source, LunarCycle.Event event) {
        if (!LunarEvents.start(source.getServer(), event)) {
            source.sendFailure(Component.literal("VCO: start requires night, no active event, and no earlier event this night. Use /vco_test night; after an event use the next night."));
            return 0;
        }
        return 1;
    }
}
