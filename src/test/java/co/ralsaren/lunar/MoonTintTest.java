/*
 * Checks that the client sky renderer tints the moon in the active event's colour only during that
 * event's night, and that it restores the shader colour afterwards. renderSky puts an overworld
 * client level at a day time, sets a known shader colour, clears recorded draws and renders the
 * sky once. It returns each draw as its mesh name and RGBA, with the moon as the third draw. night
 * is shared with LunarNightsTest to start a server at the start of a night with an event.
 */
package co.ralsaren.lunar;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.ralsaren.TestWorld;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

class MoonTintTest {
    /**
     * Draws that are not tinted carry this RGBA unchanged, and a tint multiplies its first three
     * components.
     */
    private static final float[] SHADER = {0.5F, 1F, 0.8F, 0.9F};

    /** Renders the sky of an overworld client level at the day time from the shader colour above; the colour of each draw by name. */
    private static List<String> renderSky(long dayTime) {
        ClientLevel level = new ClientLevel(Level.OVERWORLD);
        level.setDayTime(dayTime);
        Minecraft.getInstance().level = level;
        RenderSystem.setShaderColor(SHADER[0], SHADER[1], SHADER[2], SHADER[3]);
        // Clears the recorded draws so that only this render's draws are returned.
        BufferUploader.clearDraws();
        new LevelRenderer(Minecraft.getInstance()).renderSky(0F);
        assertArrayEquals(SHADER, RenderSystem.getShaderColor(), "restored at the end");
        return BufferUploader.draws().stream().map(draw -> draw.mesh().name() + " " + List.of(draw.color()[0], draw.color()[1], draw.color()[2], draw.color()[3])).toList();
    }

    private static String untinted(String mesh) {
        return mesh + " " + List.of(SHADER[0], SHADER[1], SHADER[2], SHADER[3]);
    }

    /** A world at the start of a night with the event (NONE for none). */
    static MinecraftServer night(LunarCycle.Event event) {
        MinecraftServer server = TestWorld.start();
        server.overworld().setDayTime(13000);
        // NONE skips the start; any other event must start successfully.
        assertTrue(event == LunarCycle.Event.NONE || LunarEvents.start(server, event));
        return server;
    }

    @Test
    void inAGreatHuntTheMoonIsDrawnInTheEventsColourAndTheColourIsRestoredAfterIt() {
        night(LunarCycle.Event.GREAT_HUNT);
        // The great hunt colour (0.20, 0.40, 1.0) is multiplied component by component with the
        // shader colour, giving 0.1, 0.4 and 0.8, and alpha stays 0.9. Only the moon among the
        // four draws changes.
        String moon = "moon " + List.of(0.5F * 0.20F, 1F * 0.40F, 0.8F * 1F, 0.9F);
        assertEquals(List.of(untinted("sky"), untinted("sun"), moon, untinted("stars")), renderSky(14000));
    }

    @Test
    void theClientDrawsTheMoonInTheEventsColourEachFrameAndPlainAfterDaybreak() {
        MinecraftServer server = night(LunarCycle.Event.BLOOD_HUNT);
        // A white shader colour makes the moon draw show the raw event colour.
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        // Twenty server ticks let the state reach the client before its tick and frame.
        TestWorld.tick(server, 20);
        Minecraft.getInstance().tick();
        Minecraft.getInstance().renderFrame();
        assertEquals("moon " + List.of(0.38F, 0.10F, 0.56F, 1F), moon());
        // Starting at 23990 and ticking 20 times passes daybreak, so the next frame draws the moon
        // plain white.
        server.overworld().setDayTime(24000 - 10);
        TestWorld.tick(server, 20);
        Minecraft.getInstance().tick();
        Minecraft.getInstance().renderFrame();
        assertEquals("moon " + List.of(1F, 1F, 1F, 1F), moon());
    }

    private static String moon() {
        // The moon is the third draw of the last frame.
        BufferUploader.Draw draw = BufferUploader.draws().get(2);
        return draw.mesh().name() + " " + List.of(draw.color()[0], draw.color()[1], draw.color()[2], draw.color()[3]);
    }

    @Test
    void anotherEventTintsTheMoonInItsOwnColour() {
        night(LunarCycle.Event.BLOOD_HUNT);
        // The blood hunt colour (0.38, 0.10, 0.56) times the shader colour gives 0.19, 0.10 and
        // 0.448.
        assertEquals("moon " + List.of(0.5F * 0.38F, 1F * 0.10F, 0.8F * 0.56F, 0.9F), renderSky(14000).get(2));
    }

    @Test
    void outsideTheEventsNightTheMoonIsNotTinted() {
        night(LunarCycle.Event.GREAT_HUNT);
        // Day time 1000 is during the day, and 38000 is in night 1, while the event belongs to
        // night 0, so neither is tinted.
        assertEquals(untinted("moon"), renderSky(1000).get(2));
        assertEquals(untinted("moon"), renderSky(24000 + 14000).get(2));
    }
}
