// Stand-in for Minecraft (net.minecraft): what moves an entity in Entity.move.
package net.minecraft.world.entity;

public enum MoverType {
    /**
     * Lacks the game's SHULKER_BOX and SHULKER.
     */
    SELF, PLAYER, PISTON
}
