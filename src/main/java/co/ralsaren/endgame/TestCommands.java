/*
 * Registers an operator-only (permission level 2) /vco_test command tree, only when the classpath
 * resource /vco-fastspawn.marker exists. "night" moves every level's day time to a fixed offset
 * from the start of its current cycle. "solo_raid_status" prints a one-line progress and failure
 * summary for each ledger in EndgameData that lists the caller as eligible.
 */
package co.ralsaren.endgame;

import co.ralsaren.lunar.LunarCycle;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = "vco_hunter_raids")
public final class TestCommands {
    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        // Without the marker resource, no command is registered at all.
        if (TestCommands.class.getResource("/vco-fastspawn.marker") == null) return;

        LiteralArgumentBuilder<CommandSourceStack> root =
                Commands.literal("vco_test")
                        .requires(s -> s.hasPermission(2));

        root.then(Commands.literal("night").executes(ctx -> {
            for (ServerLevel level : ctx.getSource().getServer().getAllLevels()) {
                long day = level.getDayTime();
                // floorMod gives the time since the cycle start even for negative times. A day of
                // 2*DAY_LENGTH + r gives a dawn of 2*DAY_LENGTH.
                long dawn = day - Math.floorMod(day, LunarCycle.DAY_LENGTH);
                // Because the offset is added to the cycle start, the result does not depend on
                // how far into the cycle the level was.
                level.setDayTime(dawn + 37000L);
            }
            ctx.getSource().sendSuccess(
                    () -> Component.literal(
                            "VCO: night started; achievement conditions are unchanged."),
                    true
            );
            return 1;
        }));

        root.then(Commands.literal("solo_raid_status")
                .executes(ctx -> soloStatus(ctx.getSource())));

        event.getDispatcher().register(root);
    }

    private static int soloStatus(CommandSourceStack source) throws CommandSyntaxException {
        // This throws for non-player sources such as the console, which Brigadier reports as a
        // failure.
        ServerPlayer player = source.getPlayerOrException();
        UUID uuid = player.getUUID();
        EndgameData data = EndgameData.get(source.getServer());

        int allRaids = 0;
        int eligibleRaids = 0;

        for (Map.Entry<String, RaidLedger> entry : data.raids.entrySet()) {
            RaidLedger ledger = entry.getValue();
            allRaids++;
            if (!ledger.eligible.contains(uuid)) continue;
            eligibleRaids++;

            int members = ledger.members.size();
            int dead = ledger.kills.size();
            // max keeps alive at zero or above should kills ever outnumber members.
            int alive = Math.max(0, members - dead);

            int yourKills = 0;
            int unknownKills = 0;
            Set<UUID> killers = new HashSet<>();

            for (Object raw : ledger.kills.values()) {
                // Null killers fail the pattern match and are counted as unknown kills.
                if (!(raw instanceof UUID killer)) {
                    unknownKills++;
                    continue;
                }
                killers.add(killer);
                if (uuid.equals(killer)) yourKills++;
            }

            boolean valid = !ledger.invalid;

            // The winner is computed whether or not the ledger is valid. winner itself returns
            // null for invalid ledgers, so winner_now then shows "none".
            UUID winner = ledger.winner();
            boolean you = uuid.equals(winner);

            String reason;
            // The first matching check decides the reason. A ledger with one null kill and two
            // killers reports only the unknown-killer reason. The last two branches cover
            // invalidation by wave or membership rules, which leaves no trace in kills.
            if (valid) {
                reason = "attempt is still valid";
            } else if (unknownKills > 0) {
                reason = "a registered aggressor died without an eligible player killer";
            } else if (killers.size() > 1) {
                reason = "registered aggressors were killed by different players";
            } else if (dead > 0 && yourKills < dead) {
                reason = "at least one registered kill belongs to another eligible player";
            } else if (ledger.wave >= 1 && ledger.wave <= 5) {
                reason = "raid ledger was invalidated (wave/member/death tracking mismatch)";
            } else {
                reason = "wave sequence is invalid";
            }

            String text =
                    "VCO SOLO | "
                            + (valid ? "VALID" : "FAILED")
                            + " | wave "
                            + ledger.wave
                            + "/5"
                            + " | aggressors "
                            + members
                            + " | dead "
                            + dead
                            + " | alive "
                            + alive
                            + " | killed_by_you "
                            + yourKills
                            + " | killers "
                            + killers.size()
                            + " | winner_now="
                            + (you ? "YOU" : winner == null ? "none" : "other")
                            + " | "
                            + reason;

            source.sendSuccess(() -> Component.literal(text), false);
        }

        // The result is 0 when nothing applies to the caller; otherwise it is the number of
        // ledgers reported.
        if (eligibleRaids == 0) {
            String msg = allRaids == 0
                    ? "VCO SOLO: no active endgame raid ledger found. Start a new 5-wave raid."
                    : "VCO SOLO: active raid ledger exists, but you are not eligible for it. Finish prerequisite advancements BEFORE starting a new raid.";

            source.sendSuccess(() -> Component.literal(msg), false);
            return 0;
        }

        return eligibleRaids;
    }
}
