// Stand-in for Minecraft's OtherClientPlayerEntity: another player in the client's world.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_745 extends class_742 {
    public class_745(class_638 world, GameProfile profile) { super(world, profile, null); }

    public class_745(class_638 world, class_3222 server) { super(world, server.method_7334(), server); }
}
