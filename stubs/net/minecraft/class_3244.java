// Stand-in for Minecraft's ServerPlayNetworkHandler: a joined player's connection.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3244 {
    public final class_3222 field_14140;
    private final MinecraftServer server;

    public class_3244(MinecraftServer server, class_3222 player) { this.server = server; this.field_14140 = player; }

    public class_3222 method_32311() { return field_14140; }

    /** Kicks the player with a reason. */
    public void method_52396(class_2561 reason) {
        host.Host.print("[kick " + field_14140.method_7334().getName() + "] " + reason.getString());
        host.Players.leave(server, field_14140);
    }

    public void method_14364(class_2596 packet) { host.Host.print("[packet " + field_14140.method_7334().getName() + "] " + packet); }

    /** A command the player typed (without the slash), run as the player. */
    public void executeCommand(String command) {
        class_2170 manager = server.method_3734();
        manager.method_9249(manager.method_9235().parse(command, field_14140.method_5671()), command);
    }
}
