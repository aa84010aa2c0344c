/*
 * Network payload with no fields that signals the dungeon GUI should open. Its codec writes
 * nothing and decodes to a new instance, so only the type id zenvotix:dungeon_gui_open identifies
 * the message.
 */
package org.zenvotix.dungeon;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Payload pro otevření dungeon GUI.
 */
public record OpenDungeonGuiPayload() implements class_8710 {

    public static final class_8710.class_9154<OpenDungeonGuiPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("zenvotix", "dungeon_gui_open"));

    public static final class_9139<class_2540, OpenDungeonGuiPayload> CODEC =
            class_9139.method_56437((buf, value) -> { }, buf -> new OpenDungeonGuiPayload());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
