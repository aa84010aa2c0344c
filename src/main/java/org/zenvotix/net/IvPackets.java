package org.zenvotix.net;

import net.minecraft.class_2960;

/**
 * Channel identifiers in the zenvotix namespace for the IV request and the IV response.
 */
public final class IvPackets {
    private IvPackets(){}

    public static final class_2960 REQ_IV  = class_2960.method_60655("zenvotix", "req_iv");
    public static final class_2960 RESP_IV = class_2960.method_60655("zenvotix", "resp_iv");
}
