// Stand-in for Minecraft (net.minecraft): an item stack lying in the world; it despawns after five minutes.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    private ItemStack item;
    private int age;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(EntityType.ITEM, level);
        setPos(x, y, z);
        this.item = item.copy();
    }

    @Override
    public void tick() {
        super.tick();
        age++;
        if (age >= LIFETIME || item.isEmpty()) {
            discard();
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Age is saved as an int here, whereas the game writes it as a short.
        tag.putInt("Age", age);
        tag.put("Item", item.save());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        age = tag.getInt("Age");
        item = ItemStack.parseOptional(tag.getCompound("Item"));
    }
}
