// Stand-in for Fabric API's ServerPlayNetworking: payloads go through their codecs; the console prints what reaches a player.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {}

    public static void send(class_3222 player, class_8710 payload) {
        class_8710 received = PayloadTypeRegistry.playS2C().roundTrip(payload, new class_9129());
        host.Host.print("[payload " + player.method_7334().getName() + "] " + received.method_56479().comp_2242() + " " + received);
    }
}
