/*
 * Holds one raid's solo-clear attempt. members holds registered aggressor UUIDs, kills maps each
 * dead member to its killer (which may be null), and eligible lists the players who may win.
 * invalid is set by wave and death and is never cleared here; winner reads it. save and load carry
 * the whole state through NBT.
 */
package co.ralsaren.endgame;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public final class RaidLedger {
    public final UUID id;
    public final Set<UUID> members = new HashSet<>();
    public final Map<UUID, UUID> kills = new HashMap<>();
    public final Set<UUID> eligible = new HashSet<>();
    public int wave;
    public boolean invalid;

    public RaidLedger(UUID id) {
        this.id = id;
    }

    /**
     * Waves must arrive as 1, 2, 3 and so on. With this.wave at 2, wave(3, 4) keeps the ledger
     * valid, while wave(4, 4) or wave(3, 0) invalidates it. The new number is stored either way.
     */
    public void wave(int wave, int added) {
        if (wave != this.wave + 1 || added == 0) invalid = true;
        this.wave = wave;
    }

    public void death(UUID victim, UUID killer) {
        // A victim outside members invalidates the ledger.
        if (!members.contains(victim)) {
            invalid = true;
            return;
        }
        // A second death report for the same victim is ignored, so the first killer stands.
        if (kills.containsKey(victim)) return;
        if (killer == null || !eligible.contains(killer)) invalid = true;
        kills.put(victim, killer);
        // Two distinct killers invalidate the ledger: kills {a→p1, b→p2} has 2 distinct values. A
        // null killer counts as a value of its own.
        if (new HashSet<>(kills.values()).size() > 1) invalid = true;
    }

    public UUID winner() {
        // A win needs a valid ledger at wave 5, at least one member, every member dead and no kill
        // keys outside members. Exactly one distinct killer is then returned.
        if (invalid || wave != 5 || members.isEmpty() || !kills.keySet().equals(members)) return null;
        Set<UUID> players = new HashSet<>(kills.values());
        return players.size() == 1 ? players.iterator().next() : null;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("id", id);
        tag.putInt("wave", wave);
        tag.putBoolean("invalid", invalid);

        ListTag memberList = new ListTag();
        for (UUID member : members) {
            CompoundTag memberTag = new CompoundTag();
            memberTag.putUUID("uuid", member);
            // "dead" is stored apart from "killer" so that a death with a null killer survives
            // reload. load turns it back into a kills entry mapping to null.
            memberTag.putBoolean("dead", kills.containsKey(member));
            if (kills.get(member) != null) memberTag.putUUID("killer", kills.get(member));
            memberList.add(memberTag);
        }
        tag.put("members", memberList);

        ListTag eligibleList = new ListTag();
        for (UUID player : eligible) {
            CompoundTag playerTag = new CompoundTag();
            playerTag.putUUID("uuid", player);
            eligibleList.add(playerTag);
        }
        tag.put("eligible", eligibleList);
        return tag;
    }

    public static RaidLedger load(CompoundTag tag) {
        RaidLedger ledger = new RaidLedger(tag.getUUID("id"));
        ledger.wave = tag.getInt("wave");
        ledger.invalid = tag.getBoolean("invalid");

        for (Tag raw : tag.getList("members", Tag.TAG_COMPOUND)) {
            CompoundTag memberTag = (CompoundTag) raw;
            UUID member = memberTag.getUUID("uuid");
            ledger.members.add(member);
            if (!memberTag.getBoolean("dead")) continue;
            ledger.kills.put(member, memberTag.hasUUID("killer") ? memberTag.getUUID("killer") : null);
        }

        for (Tag raw : tag.getList("eligible", Tag.TAG_COMPOUND)) {
            ledger.eligible.add(((CompoundTag) raw).getUUID("uuid"));
        }

        return ledger;
    }
}
