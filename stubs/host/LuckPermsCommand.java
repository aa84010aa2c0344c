// Stand-in for LuckPerms's own `lp` command (the part an admin uses to set up groups and look at a user).
package host;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.luckperms.api.StandInLuckPerms;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2191;
import net.minecraft.class_2561;

public final class LuckPermsCommand {
    private LuckPermsCommand() {}

    private static StandInLuckPerms.UserData user(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        GameProfile g = class_2191.method_9330(ctx, "user").iterator().next();
        return StandInLuckPerms.get().user(g.getId(), g.getName());
    }

    private static int say(CommandContext<class_2168> ctx, String msg) {
        ctx.getSource().method_9226(() -> class_2561.method_43470("[LP] " + msg), false);
        return 1;
    }

    public static void register(CommandDispatcher<class_2168> d) {
        d.register(class_2170.method_9247("lp").requires(s -> s.method_9259(4))
                .then(class_2170.method_9247("creategroup").then(class_2170.method_9244("group", StringArgumentType.word()).executes(ctx ->
                        say(ctx, StandInLuckPerms.get().createGroup(StringArgumentType.getString(ctx, "group")) ? "group created" : "group exists"))))
                .then(class_2170.method_9247("user").then(class_2170.method_9244("user", class_2191.method_9329())
                        .then(class_2170.method_9247("info").executes(ctx -> say(ctx, user(ctx).describe())))
                        .then(class_2170.method_9247("permission").then(class_2170.method_9247("set").then(class_2170.method_9244("node", StringArgumentType.word()).executes(ctx -> {
                            // Takes only the node, so the permission is always set true with no
                            // context, whereas LuckPerms's `permission set` also accepts a
                            // true/false value and contexts.
                            var u = user(ctx);
                            net.luckperms.api.LuckPermsProvider.get().getUserManager().getUser(u.getUniqueId()).data()
                                    .add(net.luckperms.api.node.types.PermissionNode.builder(StringArgumentType.getString(ctx, "node")).build());
                            StandInLuckPerms.get().save();
                            return say(ctx, u.describe());
                        }))))
                        .then(class_2170.method_9247("parent").then(class_2170.method_9247("add").then(class_2170.method_9244("group", StringArgumentType.word()).executes(ctx -> {
                            var u = user(ctx);
                            net.luckperms.api.LuckPermsProvider.get().getUserManager().getUser(u.getUniqueId()).data()
                                    .add(net.luckperms.api.node.types.InheritanceNode.builder(StringArgumentType.getString(ctx, "group")).build());
                            StandInLuckPerms.get().save();
                            return say(ctx, u.describe());
                        })))))));
    }
}
