package co.ralsaren;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import standin.ModLoading;
import standin.Start;

/** Loads the mods through the start's own loading code and starts a fresh world for a test. */
public final class TestWorld {
    private TestWorld() {
    }

    /** As in the game, the server running before is stopped first. */
    public static MinecraftServer start() {
        // Mods load before any server starts, so the new world is built with their registrations.
        ModLoading.load(System.out);
        // A server left by an earlier test is stopped first, so only the new one is current.
        if (ServerLifecycleHooks.getCurrentServer() != null) {
            Start.stopServer(ServerLifecycleHooks.getCurrentServer());
        }
        return Start.startServer(Start.SEED);
    }

    /** Puts the debug marker resource on the test class path, or takes it away. */
    public static void marker(boolean present) {
        try {
            // The marker sits at the root of the test classes' code source, where it is found as
            // the class-path resource "/vco-fastspawn.marker".
            Path marker = Path.of(TestWorld.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolve("vco-fastspawn.marker");
            // The resource is found but is not the file this method manages, so it comes from
            // another class-path entry that cannot be deleted here. Tests that need no marker
            // would then run with one, so this fails at once.
            if (!present && TestWorld.class.getResource("/vco-fastspawn.marker") != null && !Files.exists(marker)) {
                throw new IllegalStateException("A vco-fastspawn.marker outside the test classes is on the class path; remove it to run the tests");
            }
            if (present) {
                // Files.write truncates an existing marker, so calling this twice with true still
                // leaves one empty file.
                Files.write(marker, new byte[0]);
            } else {
                // deleteIfExists does nothing when no marker exists, so cleanup can call this
                // without checking first.
                Files.deleteIfExists(marker);
            }
        } catch (IOException | URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
    }

    public static ServerPlayer player(MinecraftServer server) {
        // The started world must already have a player; getFirst throws on an empty list.
        return server.getPlayerList().getPlayers().getFirst();
    }

    /** The texts the player was sent, oldest first. */
    public static List<String> messages(ServerPlayer player) {
        return player.getReceivedMessages().stream().map(Component::getString).toList();
    }

    /** Damage of the type ("minecraft:" when it names no namespace), dealt by the entity (or by nothing when null). */
    public static DamageSource hit(String type, Entity by) {
        ResourceLocation id = ResourceLocation.parse(type);
        // "player_attack" becomes minecraft:player_attack with message id "player_attack". The
        // entity is both the attacker and the direct source.
        return new DamageSource(new Holder.Reference<>(ResourceKey.create(Registries.DAMAGE_TYPE, id), new DamageType(id.getPath())), by, by);
    }

    public static void tick(MinecraftServer server, int ticks) {
        // A count of zero or less ticks nothing.
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }
}
