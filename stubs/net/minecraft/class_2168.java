// Stand-in for Minecraft's ServerCommandSource: who runs a command, where, and with what permission level.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_2172 {
    private static final SimpleCommandExceptionType REQUIRES_PLAYER = new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    private final class_2165 output;
    private final class_243 pos;
    private final class_241 rotation;
    private final class_3218 world;
    private final int level;
    private final String name;
    private final class_2561 displayName;
    private final MinecraftServer server;
    private final class_1297 entity;
    private final boolean silent;

    public class_2168(class_2165 output, class_243 pos, class_241 rotation, class_3218 world, int level, String name,
                      class_2561 displayName, MinecraftServer server, class_1297 entity) {
        this(output, pos, rotation, world, level, name, displayName, server, entity, false);
    }

    private class_2168(class_2165 output, class_243 pos, class_241 rotation, class_3218 world, int level, String name,
                       class_2561 displayName, MinecraftServer server, class_1297 entity, boolean silent) {
        this.output = output; this.pos = pos; this.rotation = rotation; this.world = world; this.level = level;
        this.name = name; this.displayName = displayName; this.server = server; this.entity = entity; this.silent = silent;
    }

    public class_2168 method_9217() { return new class_2168(output, pos, rotation, world, level, name, displayName, server, entity, true); }
    public class_2168 method_9227(class_3218 w) { return new class_2168(output, pos, rotation, w, level, name, displayName, server, entity, silent); }
    public class_2168 method_9208(class_243 p) { return new class_2168(output, p, rotation, world, level, name, displayName, server, entity, silent); }

    public boolean method_9259(int required) { return level >= required; }
    public class_3218 method_9225() { return world; }
    public MinecraftServer method_9211() { return server; }
    public class_243 method_9222() { return pos; }
    public class_241 method_9210() { return rotation; }
    public String method_9214() { return name; }
    public class_2561 method_9223() { return displayName; }
    public class_1297 method_9228() { return entity; }
    public class_3222 method_44023() { return entity instanceof class_3222 p ? p : null; }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (entity instanceof class_3222 p) return p;
        throw REQUIRES_PLAYER.create();
    }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        // The game also checks whether the output wants feedback and sends it to operators when
        // broadcastToOps is set; here that flag and the output's settings are ignored.
        if (!silent) output.method_43496(feedback.get());
    }

    public void method_45068(class_2561 message) {
        if (!silent) output.method_43496(message);
    }

    public void method_9213(class_2561 message) {
        // The game keeps the message's own styling under the red colour; here it is flattened to
        // plain text first.
        if (!silent) output.method_43496(class_2561.method_43470(message.getString()).method_27692(class_124.field_1061));
    }
}
