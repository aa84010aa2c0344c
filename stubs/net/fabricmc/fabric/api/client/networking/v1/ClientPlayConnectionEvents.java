// Stand-in for Fabric API's ClientPlayConnectionEvents: the client leaving the server.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_310;
import net.minecraft.class_634;

/**
 * Only DISCONNECT exists here; Fabric API also has INIT and JOIN.
 */
public final class ClientPlayConnectionEvents {
    private ClientPlayConnectionEvents() {}

    public static final Event<Disconnect> DISCONNECT = EventFactory.createArrayBacked(Disconnect.class, ls -> (h, c) -> { for (var l : ls) l.onPlayDisconnect(h, c); });

    @FunctionalInterface public interface Disconnect { void onPlayDisconnect(class_634 handler, class_310 client); }
}
