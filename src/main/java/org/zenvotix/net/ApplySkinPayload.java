/*
 * Carries a player UUID and a skin id string under the zenvotix:apply_skin id. Its hand-written
 * codec writes the UUID and then the string, and reads them back in that same order.
 */
package org.zenvotix.net;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ApplySkinPayload(UUID playerId, String skinId) implements class_8710 {
    public static final class_8710.class_9154<ApplySkinPayload> ID =
            new class_8710.class_9154(class_2960.method_60655("zenvotix", "apply_skin"));

    public static final class_9139<class_9129, ApplySkinPayload> CODEC =
            new class_9139<class_9129, ApplySkinPayload>() {
                @Override
                public ApplySkinPayload decode(class_9129 buf) {
                    // The reads must follow the encode order, UUID first and then the string, or
                    // the bytes would be misassigned between fields.
                    return new ApplySkinPayload(buf.method_10790(), buf.method_19772());
                }

                @Override
                public void encode(class_9129 buf, ApplySkinPayload payload) {
                    buf.method_10797(payload.playerId());
                    buf.method_10814(payload.skinId());
                }
            };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        // Returns the shared ID so the networking layer can pair this payload with its registered
        // codec.
        return ID;
    }
}
