// Stand-in for the CobbleDollars mod: its `cobbledollars` command over the balances it keeps in the player data
// files (string tag "CobbleDollars" in world/playerdata/<uuid>.dat), for online and known offline players.
package host;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2191;
import net.minecraft.class_2487;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_2561;
import net.minecraft.server.MinecraftServer;

public final class CobbleDollarsCommand {
    private CobbleDollarsCommand() {}

    /** A joined player's data file exists from the join on. */
    private static Path file(MinecraftServer server, GameProfile g) { return Players.file(server, g.getId()); }

    static BigInteger balance(MinecraftServer server, GameProfile g) {
        Path f = file(server, g);
        try {
            String raw = Files.exists(f) ? class_2507.method_30613(f, class_2505.method_53898()).method_10558("CobbleDollars") : "";
            return raw.isBlank() ? BigInteger.ZERO : new BigInteger(raw);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void setBalance(MinecraftServer server, GameProfile g, BigInteger value) {
        Path f = file(server, g);
        try {
            class_2487 tag = Files.exists(f) ? class_2507.method_30613(f, class_2505.method_53898()) : new class_2487();
            tag.method_10582("CobbleDollars", value.toString());
            class_2507.method_30614(tag, f);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static int change(CommandContext<class_2168> ctx, String op) throws CommandSyntaxException {
        MinecraftServer server = ctx.getSource().method_9211();
        GameProfile g = class_2191.method_9330(ctx, "player").iterator().next();
        BigInteger amount = BigInteger.valueOf(IntegerArgumentType.getInteger(ctx, "amount"));
        BigInteger cur = balance(server, g);
        BigInteger next = switch (op) { case "give" -> cur.add(amount); case "remove" -> cur.subtract(amount).max(BigInteger.ZERO); default -> amount; };
        setBalance(server, g, next);
        ctx.getSource().method_9226(() -> class_2561.method_43470(g.getName() + " now has " + next + " CobbleDollars"), true);
        return 1;
    }

    public static void register(CommandDispatcher<class_2168> d) {
        d.register(class_2170.method_9247("cobbledollars")
                .then(class_2170.method_9247("query").then(class_2170.method_9244("player", class_2191.method_9329()).executes(ctx -> {
                    GameProfile g = class_2191.method_9330(ctx, "player").iterator().next();
                    BigInteger b = balance(ctx.getSource().method_9211(), g);
                    ctx.getSource().method_9226(() -> class_2561.method_43470(g.getName() + " has " + b + " CobbleDollars"), false);
                    return 1;
                })))
                .then(sub("give")).then(sub("remove")).then(sub("set")));
    }

    private static com.mojang.brigadier.builder.LiteralArgumentBuilder<class_2168> sub(String op) {
        return class_2170.method_9247(op).requires(s -> s.method_9259(2))
                .then(class_2170.method_9244("player", class_2191.method_9329())
                        .then(class_2170.method_9244("amount", IntegerArgumentType.integer(0)).executes(ctx -> change(ctx, op))));
    }
}
