package org.zenvotix.net.payload;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Carries a single entity id and nothing else. The "req_iv" path must stay distinct from the other
 * "zenvotix" payload paths.
 */
public record ReqIvPayload(int entityId) implements class_8710 {

    public static final class_2960 ID = class_2960.method_60655("zenvotix", "req_iv");
    public static final class_8710.class_9154<ReqIvPayload> TYPE = new class_8710.class_9154<>(ID);
    /**
     * decode must read exactly what encode writes: one value through method_10816, paired with
     * method_10804. Changing either side alone corrupts entityId on arrival.
     */
    public static final class_9139<class_2540, ReqIvPayload> CODEC = new class_9139<>() {
        @Override
        public ReqIvPayload decode(class_2540 buf) {
            return new ReqIvPayload(buf.method_10816());
        }

        @Override
        public void encode(class_2540 buf, ReqIvPayload payload) {
            buf.method_10804(payload.entityId());
        }
    };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
