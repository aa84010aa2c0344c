/*
 * Defines a request payload that carries one entity id under the "zenvotix:req_npc_cd" identifier.
 * CODEC writes the id with method_10804 and reads it back with method_10816, and method_56479
 * returns TYPE, which is built from that identifier, so the payload is paired with its codec.
 */
package org.zenvotix.net.payload;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ReqNpcCooldownPayload(int entityId) implements class_8710 {

    public static final class_2960 ID =
            class_2960.method_60655("zenvotix", "req_npc_cd");

    public static final class_8710.class_9154<ReqNpcCooldownPayload> TYPE = new class_8710.class_9154<>(ID);

    public static final class_9139<class_2540, ReqNpcCooldownPayload> CODEC = new class_9139<>() {
        @Override
        public ReqNpcCooldownPayload decode(class_2540 buf) {
            return new ReqNpcCooldownPayload(buf.method_10816());
        }
        @Override
        public void encode(class_2540 buf, ReqNpcCooldownPayload payload) {
            buf.method_10804(payload.entityId());
        }
    };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
