package org.zenvotix.dungeon;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Empty request on channel zenvotix:dungeon_gui_req. Nothing is written or read, so its arrival
 * alone is the signal.
 */
public record DungeonGuiRequestPayload() implements class_8710 {
    public static final class_8710.class_9154<DungeonGuiRequestPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("zenvotix", "dungeon_gui_req"));

    public static final class_9139<class_2540, DungeonGuiRequestPayload> CODEC =
            class_9139.method_56437((buf, pkt) -> {}, buf -> new DungeonGuiRequestPayload());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
