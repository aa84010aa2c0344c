/*
 * Registers the IV and NPC cooldown request and response payload types in one place. A flag guards
 * it, so both server setups can call it and only the first call registers.
 */
package org.zenvotix.net;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

import org.zenvotix.net.payload.ReqIvPayload;
import org.zenvotix.net.payload.ReqNpcCooldownPayload;
import org.zenvotix.net.payload.RespIvPayload;
import org.zenvotix.net.payload.RespNpcCooldownPayload;

/* Společná registrace payload typů – volá se z IvServer a NpcCooldownServer */
public final class NetPayloads {
    private NetPayloads(){}
    /**
     * The flag is set before registering; once it is true, later calls return immediately.
     */
    private static boolean REGISTERED = false;

    public static void registerTypesOnce() {
        if (REGISTERED) return;
        REGISTERED = true;
        // Requests go into the client-to-server registry and responses into the server-to-client
        // one.
        PayloadTypeRegistry.playC2S().register(ReqIvPayload.TYPE, ReqIvPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(RespIvPayload.TYPE, RespIvPayload.CODEC);

        PayloadTypeRegistry.playC2S().register(ReqNpcCooldownPayload.TYPE, ReqNpcCooldownPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(RespNpcCooldownPayload.TYPE, RespNpcCooldownPayload.CODEC);
    }
}
