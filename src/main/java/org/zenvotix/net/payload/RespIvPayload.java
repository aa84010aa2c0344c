/*
 * Defines the response payload that pairs an entity id and a name with six integer values, one per
 * stat field, under the "zenvotix:resp_iv" identifier. CODEC turns the record into buffer writes
 * and back, and method_56479 returns TYPE so the payload is paired with that codec.
 */
package org.zenvotix.net.payload;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

    public record RespIvPayload(
            int entityId,
            String name,
            int hp, int atk, int def, int spa, int spd, int spe
    ) implements class_8710 {

        public static final class_2960 ID = class_2960.method_60655("zenvotix", "resp_iv");
        public static final class_8710.class_9154<RespIvPayload> TYPE = new class_8710.class_9154<>(ID);

        public static final class_9139<class_2540, RespIvPayload> CODEC = new class_9139<>() {
            @Override
            public RespIvPayload decode(class_2540 buf) {
                // Decode reads in exactly the order encode writes: entity id, name string, then
                // hp, atk, def, spa, spd and spe. Adding or reordering a field means changing both
                // methods together, or every later value is read from the wrong position.
                int entityId = buf.method_10816();
                String name = buf.method_19772();
                int hp = buf.method_10816();
                int atk = buf.method_10816();
                int def = buf.method_10816();
                int spa = buf.method_10816();
                int spd = buf.method_10816();
                int spe = buf.method_10816();
                return new RespIvPayload(entityId, name, hp, atk, def, spa, spd, spe);
            }

            @Override
            public void encode(class_2540 buf, RespIvPayload p) {
                buf.method_10804(p.entityId());
                buf.method_10814(p.name());
                buf.method_10804(p.hp());
                buf.method_10804(p.atk());
                buf.method_10804(p.def());
                buf.method_10804(p.spa());
                buf.method_10804(p.spd());
                buf.method_10804(p.spe());
            }
        };

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }
