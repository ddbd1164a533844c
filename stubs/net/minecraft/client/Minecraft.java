// Stand-in for Minecraft (net.minecraft): the client: the level it shows, the local player, its game mode, the screen shown and the entity renderers.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.BufferUploader;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    /** The window's size in GUI pixels: an 854 by 480 window at GUI scale 2. */
    private static final int GUI_WIDTH = 427;
    private static final int GUI_HEIGHT = 240;

    /** The level the client shows, or null when it shows none. */
    public ClientLevel level;
    /** The player the client plays as, or null when not in a world. */
    public LocalPlayer player;
    /** How the local player acts on the server's world, or null when not in a world. */
    public MultiPlayerGameMode gameMode;
    /** The screen shown, or null when none is. */
    public Screen screen;
    public final Font font = new Font();
    /** The render distance, in chunks of 16 blocks. */
    public int renderDistance = 12;
    /** The fog of the last frame rendered, printed when it changes. */
    private float[] fog;
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final LevelRenderer levelRenderer = new LevelRenderer(this);
    /** The colour the moon was last drawn in, as printed. */
    private String moonColour;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    /** One client tick: the level's time moves on. */
    public void tick() {
        if (level != null) {
            // Time always moves on here. Minecraft's client stops the day time while the
            // doDaylightCycle rule is off.
            level.setDayTime(level.getDayTime() + 1);
        }
    }

    /** Shows the screen (null for none), laid out for the window, in place of the one shown. */
    public void setScreen(Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        // Null means no screen here. Minecraft shows its title screen instead when no level is
        // loaded.
        this.screen = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    /**
     * Renders a frame of the level shown: here its sky, the moon's colour printed when it differs
     * from the last frame's, and its fog, whose distances are printed when they change.
     */
    public void renderFrame() {
        if (level == null) {
            return;
        }
        BufferUploader.clearDraws();
        levelRenderer.renderSky(0F);
        for (BufferUploader.Draw draw : BufferUploader.draws()) {
            float[] colour = draw.color();
            String text = List.of(colour[0], colour[1], colour[2]).toString();
            if (draw.mesh().name().equals("moon") && !text.equals(moonColour)) {
                moonColour = text;
                System.out.println("[client] the moon is drawn in " + text);
            }
        }
        float[] frame = FogRenderer.setupFog(renderDistance * 16);
        if (fog == null || fog[0] != frame[0] || fog[1] != frame[1]) {
            System.out.printf("Fog: from %.1f to %.1f blocks%n", frame[0], frame[1]);
        }
        fog = frame;
    }
}
