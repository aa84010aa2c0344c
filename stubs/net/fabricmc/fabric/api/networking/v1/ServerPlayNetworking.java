// Stand-in for Fabric API's ServerPlayNetworking: payloads go through their codecs; the console prints what reaches a
// player (the attached client gets the current player's), and a client's payload reaches the receiver registered for its id.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {}

    public static void send(class_3222 player, class_8710 payload) {
        class_8710 received = PayloadTypeRegistry.playS2C().roundTrip(payload, new class_9129());
        host.Host.print("[payload " + player.method_7334().getName() + "] " + received.method_56479().comp_2242() + " " + received);
        host.Client.deliver(player, received);
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    /** A payload the player's client sent: written and read with its codec, then handed to the receiver. */
    @SuppressWarnings("unchecked")
    public static void receive(class_3222 player, class_8710 payload) {
        class_8710 received = PayloadTypeRegistry.playC2S().roundTrip(payload, new class_9129());
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(received.method_56479().comp_2242());
        if (handler == null) { host.Host.print("[payload] no receiver for " + received.method_56479().comp_2242()); return; }
        handler.receive(received, new Context() {
            public class_3222 player() { return player; }
            public MinecraftServer server() { return player.field_13995; }
            public PacketSender responseSender() { return new PacketSender() {}; }
        });
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_3222 player();
        MinecraftServer server();
        PacketSender responseSender();
    }
}
