// Stand-in for Cobblemon's BattleActor: one side of a battle, a player or an NPC.
package com.cobblemon.mod.common.battles;

import java.util.List;
import java.util.UUID;
import net.minecraft.class_1309;
import net.minecraft.class_3222;

public class BattleActor {
    private final class_1309 entity;

    public BattleActor(class_1309 entity) { this.entity = entity; }

    public UUID getUuid() { return entity.method_5667(); }
    public class_1309 getEntity() { return entity; }
    /** The players on this side: the player's own UUID, none for a wild Pokémon or an NPC. */
    public List<UUID> getPlayerUUIDs() { return entity instanceof class_3222 ? List.of(entity.method_5667()) : List.of(); }
}
