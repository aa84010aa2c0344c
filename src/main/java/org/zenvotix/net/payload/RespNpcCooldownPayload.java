/*
 * Defines the response payload under "zenvotix:resp_npc_cd" that answers with an entity id and a
 * remaining time in seconds. CODEC writes and reads both ints, and method_56479 returns TYPE.
 */
package org.zenvotix.net.payload;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

    public record RespNpcCooldownPayload(int entityId, int remainingSeconds) implements class_8710 {

        public static final class_2960 ID =
                class_2960.method_60655("zenvotix", "resp_npc_cd");

        public static final class_8710.class_9154<RespNpcCooldownPayload> TYPE = new class_8710.class_9154<>(ID);

        public static final class_9139<class_2540, RespNpcCooldownPayload> CODEC = new class_9139<>() {
            @Override
            public RespNpcCooldownPayload decode(class_2540 buf) {
                // The id is read before the seconds because encode writes entityId first; swapping
                // the order on either side would read the cooldown as the id.
                int id = buf.method_10816();
                int secs = buf.method_10816();
                return new RespNpcCooldownPayload(id, secs);
            }
            @Override
            public void encode(class_2540 buf, RespNpcCooldownPayload payload) {
                buf.method_10804(payload.entityId());
                buf.method_10804(payload.remainingSeconds());
            }
        };

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }
