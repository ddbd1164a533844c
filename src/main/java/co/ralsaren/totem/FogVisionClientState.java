/*
 * Holds the client's fog vision state in volatile static fields: the vision range, three flags
 * unpacked from the server's packet, and a sampled base fog range. reset clears all of it, and the
 * base sample reads as absent until a valid range is remembered.
 */
package co.ralsaren.totem;

public final class FogVisionClientState {
    private static volatile int blocks = 0;
    private static volatile boolean fogActive;
    private static volatile boolean insideBaseVillage;
    private static volatile boolean vampireDefender;

    private FogVisionClientState() {}

    public static void setPacked(final int packed) {
        // Low six bits give the range, clamped to MAX_BLOCKS; e.g. packed 0xD0 gives 16 blocks,
        // fog active, inside base, not a vampire defender.
        blocks = Math.max(0, Math.min(FogVisionSupport.MAX_BLOCKS, packed & 0x3F));
        fogActive = (packed & 0x40) != 0;
        insideBaseVillage = (packed & 0x80) != 0;
        vampireDefender = (packed & 0x100) != 0;
        // Both inner flags are forced off while fog is inactive.
        if (!fogActive) { insideBaseVillage = false; vampireDefender = false; }
    }

    /** Sets only the vision range; fog is active for any positive range and the other flags are set. */
    public static void set(final int vision) {
        blocks = Math.max(0, Math.min(FogVisionSupport.MAX_BLOCKS, vision));
        fogActive = blocks > 0;
        insideBaseVillage = true;
        vampireDefender = true;
    }

    public static int get() { return blocks; }
    public static boolean fogActive() { return fogActive; }
    public static boolean insideBaseVillage() { return insideBaseVillage; }
    public static boolean vampireDefender() { return vampireDefender; }

    /** Stores a base fog range sample; non-finite or inverted ranges are ignored. */
    public static void rememberBaseFog(final float start, final float end) {
        // A sample such as start 10, end 5 is dropped, keeping the previous values.
        if (Float.isFinite(start) && Float.isFinite(end) && end > start && end > 0.0F) {
            sampledBaseNear = start;
            sampledBaseFar = end;
        }
    }
    /**
     * False after reset, since both values are -1.
     */
    public static boolean hasBaseFogSample() { return sampledBaseFar > sampledBaseNear && sampledBaseFar > 0.0F; }
    public static float sampledBaseNear() { return sampledBaseNear; }
    public static float sampledBaseFar() { return sampledBaseFar; }

    public static void reset() {
        blocks = 0; fogActive = false; insideBaseVillage = false; vampireDefender = false;
        sampledBaseNear = -1.0F;
        sampledBaseFar = -1.0F;
    }

    private static volatile float sampledBaseNear = -1.0F;
    private static volatile float sampledBaseFar = -1.0F;
}
