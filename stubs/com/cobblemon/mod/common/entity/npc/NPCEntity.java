// Stand-in for Cobblemon's NPCEntity (a trainer NPC).
package com.cobblemon.mod.common.entity.npc;

import net.minecraft.class_1299;
import net.minecraft.class_1314;
import net.minecraft.class_1937;

public class NPCEntity extends class_1314 {
    public NPCEntity(class_1299<? extends NPCEntity> type, class_1937 world) { super(type, world); }
}
