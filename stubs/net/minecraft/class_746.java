// Stand-in for Minecraft's ClientPlayerEntity: the client's own player (the console's current player), whose chat,
// sounds and closing of menus go through the client.
package net.minecraft;

public class class_746 extends class_742 {
    public final class_634 field_3944;

    public class_746(class_638 world, class_3222 server) {
        super(world, server.method_7334(), server);
        this.field_3944 = new class_634(server);
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        host.Host.print("[" + (overlay ? "client actionbar " : "chat ") + method_7334().getName() + "] " + message.getString());
    }

    public void method_5783(class_3414 sound, float volume, float pitch) {
        class_310.method_1551().method_1483().method_4873(new class_1109(sound, class_3419.field_15248, volume, pitch, method_23317(), method_23318(), method_23321()));
    }

    /** Closes the menu on the server too. */
    @Override
    public void method_7346() {
        server().method_7346();
        class_310.method_1551().method_1507(null);
    }
}
