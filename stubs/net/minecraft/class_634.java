// Stand-in for Minecraft's ClientPlayNetworkHandler: the client's connection; a typed command runs as a client command
// when the client knows it, else on the server as the player.
package net.minecraft;

public class class_634 {
    private final class_3222 player;

    public class_634(class_3222 player) { this.player = player; }

    public void method_45730(String command) {
        if (!host.Client.command(command)) player.field_13987.executeCommand(command);
    }
}
