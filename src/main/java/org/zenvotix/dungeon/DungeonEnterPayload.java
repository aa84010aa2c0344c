package org.zenvotix.dungeon;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Carries the chosen dungeon id on channel zenvotix:dungeon_enter. The write and read limits are
 * both 64 and must stay equal.
 */
public record DungeonEnterPayload(String dungeonId) implements class_8710 {
    public static final class_8710.class_9154<DungeonEnterPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("zenvotix", "dungeon_enter"));
    public static final class_9139<class_2540, DungeonEnterPayload> CODEC =
            class_9139.method_56437(
                    (buf, pkt) -> buf.method_10788(pkt.dungeonId, 64),
                    buf -> new DungeonEnterPayload(buf.method_10800(64))
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
