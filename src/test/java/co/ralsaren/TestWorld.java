package co.ralsaren;

import net.minecraft.server.MinecraftServer;
import standin.ModLoading;
import standin.Start;

/** Loads the mods through the start's own loading code and starts a fresh world for a test. */
public final class TestWorld {
    private TestWorld() {
    }

    public static MinecraftServer start() {
        ModLoading.load(System.out);
        return Start.startServer(Start.SEED);
    }

    public static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }
}
