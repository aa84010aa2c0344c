// Stand-in for Minecraft's ServerPlayerEntity: messages print on the console as [to NAME] text.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final MinecraftServer field_13995;
    public class_3244 field_13987;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.field_13995 = server;
        this.field_13987 = new class_3244(server, this);
    }

    public class_3218 method_51469() { return (class_3218) world; }
    @Override public MinecraftServer method_5682() { return field_13995; }
    @Override public int method_5691() { return field_13995.getPermissionLevel(method_7334()); }

    @Override public void method_43496(class_2561 message) { host.Host.print("[to " + method_7334().getName() + "] " + message.getString()); }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        host.Host.print("[" + (overlay ? "actionbar " : "to ") + method_7334().getName() + "] " + message.getString());
    }

    /** Moves the player, to another world too. */
    public void method_14251(class_3218 target, double x, double y, double z, float yaw, float pitch) {
        if (target != world) {
            method_51469().removePlayer(this);
            this.world = target;
            target.method_8649(this);
        }
        method_5814(x, y, z);
        method_36456(yaw);
        method_36457(pitch);
    }

    /** A tick of the player: a menu it may no longer use closes, as the game's player tick does. */
    @Override
    public void method_5773() {
        super.method_5773();
        if (!field_7512.method_7597(this)) method_7346();
    }

    private class_2338 spawnPoint;
    private class_5321<class_1937> spawnDimension = class_1937.field_25179;

    /** The player's own spawn point (set by /spawnpoint; the stand-in has no beds or anchors), null when none, and its dimension. */
    public class_2338 method_26280() { return spawnPoint; }
    public class_5321<class_1937> method_26281() { return spawnDimension; }
    public void method_26284(class_5321<class_1937> dimension, class_2338 pos, float angle, boolean forced, boolean sendMessage) { spawnDimension = dimension; spawnPoint = pos; }

    public void setWorld(class_3218 target) { this.world = target; }
}
