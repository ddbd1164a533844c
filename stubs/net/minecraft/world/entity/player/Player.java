// Stand-in for Minecraft (net.minecraft): a player entity with a name, an inventory whose slots are its equipment, and its menus.
package net.minecraft.world.entity.player;

import de.teamlapen.vampirism.entity.factions.FactionPlayerHandler;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.common.extensions.IPlayerExtension;

public abstract class Player extends LivingEntity implements IPlayerExtension {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu;
    /** The menu the player has open; its own inventory menu when none. */
    public AbstractContainerMenu containerMenu;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        this.containerMenu = inventoryMenu;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1);
    }

    public Component getName() {
        return Component.literal(name);
    }

    @Override
    public String getScoreboardName() {
        return name;
    }

    /** By the game mode, which the server player keeps. */
    public abstract boolean isSpectator();

    public abstract boolean isCreative();

    public Inventory getInventory() {
        return inventory;
    }

    /** Also the inventory, the selected hotbar slot and (as NeoForge keeps a mod's data attached to the player) the faction membership. */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("Inventory", inventory.save(new ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
        CompoundTag attachments = new CompoundTag();
        attachments.put("vampirism:faction_player_handler", FactionPlayerHandler.get(this).save());
        tag.put("neoforge:attachments", attachments);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.load(tag.getList("Inventory", Tag.TAG_COMPOUND));
        inventory.selected = tag.getInt("SelectedItemSlot");
        FactionPlayerHandler.get(this).load(tag.getCompound("neoforge:attachments").getCompound("vampirism:faction_player_handler"));
    }

    /** The player's tick between PlayerTickEvent.Pre and Post. */
    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    /** A dead player stays until it respawns. */
    @Override
    protected void tickDeath() {
        deathTime++;
    }

    /** The main hand is the selected hotbar slot; armour and offhand are the inventory's. */
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            default -> inventory.armor.get(slot.getIndex());
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            default -> inventory.armor.set(slot.getIndex(), stack);
        }
    }

    /** Puts the stack into the inventory; false when it does not fit. */
    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    /** Throws the stack out in front of the player as an item entity in the level; null for an empty stack. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) {
            return null;
        }
        // No pickup delay or throw motion is set here, unlike Minecraft's drop.
        ItemEntity item = new ItemEntity(level(), getX(), getY() + 1.32, getZ(), stack);
        level().addFreshEntity(item);
        return item;
    }

    /** A player shows the message on its own screen, in the chat or with overlay above the hotbar; a server player sends it. */
    public void displayClientMessage(Component message, boolean overlay) {
    }

    /** Goes back to the player's own inventory menu. */
    public void closeContainer() {
        // Unlike the stub, Minecraft's Player.closeContainer only resets the menu; the server
        // player's closing path is what calls removed.
        if (containerMenu != inventoryMenu) {
            containerMenu.removed(this);
        }
        containerMenu = inventoryMenu;
    }
}
