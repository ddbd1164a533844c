// Stand-in for Minecraft (net.minecraft): the hand and armour slots of a living entity.
package net.minecraft.world.entity;

/**
 * No BODY slot, unlike Minecraft.
 */
public enum EquipmentSlot {
    MAINHAND(0),
    OFFHAND(1),
    FEET(0),
    LEGS(1),
    CHEST(2),
    HEAD(3);

    private final int index;

    EquipmentSlot(int index) {
        this.index = index;
    }

    /** The slot's place among the slots of its kind: hands 0 and 1, armour from feet 0 to head 3. */
    public int getIndex() {
        return index;
    }
}
