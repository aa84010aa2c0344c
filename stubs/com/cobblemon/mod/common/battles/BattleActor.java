// Stand-in for Cobblemon's BattleActor: one side of a battle, a player or an NPC.
package com.cobblemon.mod.common.battles;

import java.util.UUID;
import net.minecraft.class_1309;

public class BattleActor {
    private final class_1309 entity;

    public BattleActor(class_1309 entity) { this.entity = entity; }

    public UUID getUuid() { return entity.method_5667(); }
    public class_1309 getEntity() { return entity; }
}
