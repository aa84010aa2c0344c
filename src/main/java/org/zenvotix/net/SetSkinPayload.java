/*
 * Client-to-server payload holding one skin id string under zenvotix:set_skin. Its codec writes
 * and reads only that string.
 */
package org.zenvotix.net;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** C2S: „nastav skin XY“ */
public record SetSkinPayload(String skinId) implements class_8710 {
    public static final class_8710.class_9154<SetSkinPayload> ID =
            new class_8710.class_9154(class_2960.method_60655("zenvotix", "set_skin"));

    public static final class_9139<class_9129, SetSkinPayload> CODEC =
            new class_9139<class_9129, SetSkinPayload>() {
                // Decode and encode each handle exactly one string, so the payload's bytes consist
                // of that string alone.
                @Override public SetSkinPayload decode(class_9129 buf) { return new SetSkinPayload(buf.method_19772()); }
                @Override public void encode(class_9129 buf, SetSkinPayload payload) { buf.method_10814(payload.skinId()); }
            };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
