// Stand-in start: plays the host's part: loads the mods, runs a flat overworld with one local player at 20 ticks a second, and reads console commands.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import de.teamlapen.vampirism.api.VReference;
import de.teamlapen.vampirism.core.ModEntities;
import de.teamlapen.vampirism.util.SupporterManager;

import org.spongepowered.asm.mixin.MixinEnvironment;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class Start {
    /** A fixed seed makes a run repeatable. */
    public static final long SEED = 20261212L;
    public static final String PLAYER_NAME = "Dev";
    private static final String END_OF_INPUT = "\u0000end";

    private Start() {
    }

    /** A server on a new world, in a temporary folder deleted when the program ends. */
    public static MinecraftServer startServer(long seed) {
        try {
            Path folder = Files.createTempDirectory("world");
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try (Stream<Path> paths = Files.walk(folder)) {
                    paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
                } catch (IOException ignored) {
                }
            }));
            return startServer(seed, folder);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** A server on the world folder, with the overworld, its commands built, and the local player logged in (the client playing as it). */
    public static MinecraftServer startServer(long seed, Path worldFolder) {
        MinecraftServer server = new MinecraftServer(seed, worldFolder);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        ServerPlayer player = new ServerPlayer(server, server.overworld(), PLAYER_NAME);
        player.setPos(0.5, 64, 0.5);
        ClientPacketListener.login(Minecraft.getInstance(), player);
        server.getPlayerList().placeNewPlayer(player);
        return server;
    }

    /** The monsters the start's world spawns at night (a test's world spawns none unless the test sets them). */
    public static MobSpawnSettings monsters() {
        return new MobSpawnSettings.Builder()
                .addSpawn(MobCategory.MONSTER, new MobSpawnSettings.SpawnerData(ModEntities.VAMPIRE.get(), 10, 1, 2))
                .addSpawn(MobCategory.MONSTER, new MobSpawnSettings.SpawnerData(de.teamlapen.werewolves.core.ModEntities.WEREWOLF_BEAST.get(), 10, 1, 2))
                .build();
    }

    /** A console line, run by the local player with permission level 4. */
    public static int runCommand(MinecraftServer server, String line) {
        ServerPlayer player = server.getPlayerList().getPlayers().getFirst();
        return server.getCommands().performPrefixedCommand(new CommandSourceStack(server, player, 4), line);
    }

    /** The client logs out, then the server stops and saves its world folder. */
    public static void stopServer(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        server.stopServer();
    }

    /** Runs the world in the folder given as the first argument (a new temporary one when none is given). */
    public static void main(String[] args) throws InterruptedException {
        ModLoading.load(System.out);
        // Vampirism's supporters, loaded with its content (a test's list holds none unless the test adds them).
        List.of(new SupporterManager.Supporter(VReference.HUNTER_FACTION_ID, "Aldric Thorne", "aldric_thorne"),
                new SupporterManager.Supporter(VReference.HUNTER_FACTION_ID, "Mira Ashgrove", "mira_ashgrove"),
                new SupporterManager.Supporter(VReference.HUNTER_FACTION_ID, "Tobin Reeve", "tobin_reeve"),
                new SupporterManager.Supporter(VReference.VAMPIRE_FACTION_ID, "Seraphine Vale", "seraphine_vale"),
                new SupporterManager.Supporter(VReference.VAMPIRE_FACTION_ID, "Corvin Dusk", "corvin_dusk"),
                new SupporterManager.Supporter(VReference.VAMPIRE_FACTION_ID, "Lenore Blackwood", "lenore_blackwood"))
                .forEach(SupporterManager::addSupporter);
        // Loads every mixin target now, as the game's classes load at start, so each mixin applies (or fails) here.
        MixinEnvironment.getCurrentEnvironment().audit();
        MinecraftServer server = args.length > 0 ? startServer(SEED, Path.of(args[0])) : startServer(SEED);
        server.overworld().setSpawnSettings(monsters());
        System.out.println("Server started: world " + server.getWorldPath(LevelResource.ROOT).toAbsolutePath() + ", overworld, player " + PLAYER_NAME
                + " logged in; type commands, 'stop' to end");
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    lines.add(line.trim());
                }
            } catch (Exception exception) {
                System.out.println("Console closed: " + exception);
            }
            lines.add(END_OF_INPUT);
        }, "console");
        console.setDaemon(true);
        console.start();
        long next = System.nanoTime();
        while (true) {
            String line = lines.poll();
            if (line != null && (line.equals("stop") || line.equals(END_OF_INPUT))) {
                break;
            }
            if (line != null && !line.isEmpty()) {
                System.out.println("> " + line);
                if (!Hands.run(line)) {
                    runCommand(server, line);
                }
                Hands.showScreen();
                Minecraft.getInstance().renderFrame();
                // The ticks a command ran itself (/tick sprint) are not caught up afterwards.
                next = Math.max(next, System.nanoTime());
            }
            long now = System.nanoTime();
            if (now >= next) {
                server.tickServer();
                Minecraft.getInstance().tick();
                Hands.showScreen();
                Minecraft.getInstance().renderFrame();
                next += TimeUnit.MILLISECONDS.toNanos(50);
            } else if (line == null) {
                Thread.sleep(Math.max(1, TimeUnit.NANOSECONDS.toMillis(next - now)));
            }
        }
        System.out.println("Stopping server after " + server.getTickCount() + " ticks");
        stopServer(server);
        System.out.println("Server stopped");
    }
}
