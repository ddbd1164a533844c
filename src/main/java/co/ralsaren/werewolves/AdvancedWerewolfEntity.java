/*
 * Alpha werewolf variant with a persistent random name and maximum health, a fixed level of 4, and
 * a form taken from its UUID. The name and health live in the entity's persistent data and are
 * also written to the save tag. On load they are copied back before the parent reads the tag.
 * configureAdvancedWerewolf runs from both the constructor and finalizeSpawn. setEntityLevel
 * reapplies health and name after the parent update, and targeting refuses anyone
 * FactionAwareSupport marks as a friendly werewolf target.
 */
package co.ralsaren.werewolves;

import co.ralsaren.runtimefix.FactionAwareSupport;

import de.teamlapen.werewolves.api.entities.werewolf.WerewolfForm;
import de.teamlapen.werewolves.entities.werewolf.WerewolfAlphaEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class AdvancedWerewolfEntity extends WerewolfAlphaEntity {

    private static final String NAME_KEY = "vco_advanced_werewolf_name";
    private static final String HP_KEY = "vco_advanced_werewolf_hp";
    private static final String FORM_KEY = "vco_advanced_werewolf_form";
    private static final int MIN_HP = 60;
    private static final int MAX_HP = 130;

    private static final String[] NAMES = new String[]{
            "Dreadfang Varg",
            "Moonborn Ragnar",
            "Frostclaw Skoll",
            "Nightbound Hati",
            "Ashen Einar",
            "Feral Ulric",
            "Bloodmoon Arvid",
            "Savage Torvald",
            "Stormhide Soren",
            "Grim Keld",
            "Dire Freki",
            "Ironfang Vidar",
            "Shadow Fenric",
            "Duskclaw Rurik",
            "Wildheart Brynjar",
            "Frostfang Sten"
    };

    public AdvancedWerewolfEntity(EntityType<?> type, Level level) {
        super((EntityType) type, level);
        // Values rolled here are replaced on load, because readAdditionalSaveData copies the saved
        // name and health over them.
        this.configureAdvancedWerewolf();
    }

    // The form is picked from the lowest UUID bit, so each entity keeps its form
    public WerewolfForm getForm() {
        long uuidBits = this.getUUID().getLeastSignificantBits();
        // Example: low bits ending in binary 0 give BEAST, ending in 1 give SURVIVALIST.
        return (uuidBits & 1L) == 0L ? WerewolfForm.BEAST : WerewolfForm.SURVIVALIST;
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData spawnGroupData) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
        // Repeats setup after the parent's spawn logic; stored name and health are kept, but
        // health is refilled to the maximum.
        this.configureAdvancedWerewolf();
        return result;
    }

    private String ensureVcoName() {
        CompoundTag data = this.getPersistentData();
        String saved = data.getString(NAME_KEY);
        // A missing name draws one of the 16 NAMES entries and stores it, so later calls return
        // the same name.
        if (saved.isEmpty()) {
            saved = NAMES[this.getRandom().nextInt(NAMES.length)];
            data.putString(NAME_KEY, saved);
        }
        return saved;
    }

    private void applyVcoName(String name) {
        this.setCustomName(Component.literal(name).withStyle(ChatFormatting.WHITE));
    }

    private int ensureVcoMaxHealth() {
        CompoundTag data = this.getPersistentData();
        int saved = data.getInt(HP_KEY);
        // A missing key reads as 0 and fails the range check. nextInt(71) yields 0 to 70, so the
        // roll lands in 60 to 130 inclusive.
        if (saved < MIN_HP || saved > MAX_HP) {
            saved = MIN_HP + this.getRandom().nextInt(MAX_HP - MIN_HP + 1);
            data.putInt(HP_KEY, saved);
        }
        return saved;
    }

    private void applyVcoMaxHealth(boolean heal) {
        int maxHealth = ensureVcoMaxHealth();
        AttributeInstance health = this.getAttribute(Attributes.MAX_HEALTH);
        if (health != null) {
            health.setBaseValue(maxHealth);
        }
        if (heal) {
            this.setHealth(maxHealth);
        } else if (!(this.getHealth() <= maxHealth)) {
            this.setHealth(maxHealth);
        }
    }

    private void configureAdvancedWerewolf() {
        this.setEntityLevel(4);
        this.applyVcoMaxHealth(true);
        String name = this.ensureVcoName();
        this.applyVcoName(name);
        this.setCustomNameVisible(true);
        this.setPersistenceRequired();
        this.getPersistentData().putString(FORM_KEY, this.getForm() == WerewolfForm.BEAST ? "beast" : "survivalist");
    }

    @Override
    public void setEntityLevel(int entityLevel) {
        super.setEntityLevel(entityLevel);
        // False clamps rather than refills health. The name check matters because
        // configureAdvancedWerewolf calls this before ensureVcoName has stored a name.
        this.applyVcoMaxHealth(false);
        String name = this.getPersistentData().getString(NAME_KEY);
        if (!name.isEmpty()) {
            this.applyVcoName(name);
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        String name = this.ensureVcoName();
        tag.putString(NAME_KEY, name);
        tag.putInt(HP_KEY, this.ensureVcoMaxHealth());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        // Valid saved values go into persistent data before the parent load, so the steps after it
        // use them instead of the values rolled at construction.
        int saved = tag.getInt(HP_KEY);
        if (saved >= MIN_HP && saved <= MAX_HP) {
            this.getPersistentData().putInt(HP_KEY, saved);
        }
        String name = tag.getString(NAME_KEY);
        if (!name.isEmpty()) {
            this.getPersistentData().putString(NAME_KEY, name);
        }
        super.readAdditionalSaveData(tag);
        this.applyVcoMaxHealth(false);
        name = this.ensureVcoName();
        this.applyVcoName(name);
        this.setCustomNameVisible(true);
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        if (FactionAwareSupport.isFriendlyWerewolfTarget(target)) {
            return false;
        }
        return super.canAttack(target);
    }

    @Override
    public void setTarget(LivingEntity target) {
        if (FactionAwareSupport.isFriendlyWerewolfTarget(target)) {
            super.setTarget(null);
            return;
        }
        super.setTarget(target);
    }
}
