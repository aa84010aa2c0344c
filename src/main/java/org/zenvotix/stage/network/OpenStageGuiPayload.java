/*
 * An empty network payload registered under the zenvotix:open_stage_gui id; with no fields to
 * send, its codec is built around one prebuilt instance.
 */
package org.zenvotix.stage.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record OpenStageGuiPayload() implements class_8710 {
    public static final class_2960 ID = class_2960.method_60655("zenvotix", "open_stage_gui");
    public static final class_8710.class_9154<OpenStageGuiPayload> TYPE = new class_8710.class_9154<>(ID);

    public static final class_9139<class_2540, OpenStageGuiPayload> CODEC =
            class_9139.method_56431(new OpenStageGuiPayload());

    /**
     * Returns the fixed TYPE so the networking layer can match this payload to its id.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
