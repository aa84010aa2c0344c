// Stand-in for the vanilla commands the mod runs by string and an admin uses to set up a case.
package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2191;
import net.minecraft.class_2232;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class VanillaCommands {
    private static final SimpleCommandExceptionType NO_PLAYER = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    private static final Map<String, String> GAME_RULES = new HashMap<>();
    /** An item id with optional [components], quoted when it holds spaces or quotes. */
    private static final com.mojang.brigadier.arguments.ArgumentType<String> ITEM = reader -> {
        if (reader.canRead() && reader.peek() == '"') return reader.readQuotedString();
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        return reader.getString().substring(start, reader.getCursor());
    };

    private VanillaCommands() {}

    /** Players named by a name, @s, @p or @a. */
    public static List<class_3222> targets(class_2168 src, String token) throws CommandSyntaxException {
        List<class_3222> all = src.method_9211().method_3760().method_14571();
        List<class_3222> found = switch (token) {
            case "@s" -> src.method_44023() == null ? List.of() : List.of(src.method_44023());
            case "@a" -> new ArrayList<>(all);
            // @p here is the first player in the list, whereas vanilla picks the player nearest
            // the source; selector arguments and selectors such as @e or @r are not understood and
            // are looked up as a player name.
            case "@p" -> all.isEmpty() ? List.of() : List.of(all.getFirst());
            default -> { class_3222 p = src.method_9211().method_3760().method_14566(token); yield p == null ? List.of() : List.of(p); }
        };
        if (found.isEmpty()) throw NO_PLAYER.create();
        return found;
    }

    private static String text(JsonElement e) {
        if (e.isJsonPrimitive()) return e.getAsString();
        if (e.isJsonArray()) { StringBuilder sb = new StringBuilder(); for (JsonElement x : (JsonArray) e) sb.append(text(x)); return sb.toString(); }
        var o = e.getAsJsonObject();
        StringBuilder sb = new StringBuilder(o.has("text") ? o.get("text").getAsString() : o.has("translate") ? o.get("translate").getAsString() : "");
        if (o.has("extra")) sb.append(text(o.get("extra")));
        return sb.toString();
    }

    private static void feedback(class_2168 src, String msg) { src.method_9226(() -> class_2561.method_43470(msg), true); }

    private static int title(CommandContext<class_2168> ctx, String kind) throws CommandSyntaxException {
        String text = text(JsonParser.parseString(StringArgumentType.getString(ctx, "text")));
        // Prints flattened text instead of showing a title: a translate key is printed as the key
        // itself, and fields such as color or with are dropped.
        for (class_3222 p : targets(ctx.getSource(), StringArgumentType.getString(ctx, "targets"))) Host.print("[" + kind + " " + p.method_7334().getName() + "] " + text);
        return 1;
    }

    private static int teleport(class_2168 src, List<class_3222> who, CommandContext<class_2168> ctx) {
        double x = DoubleArgumentType.getDouble(ctx, "x"), y = DoubleArgumentType.getDouble(ctx, "y"), z = DoubleArgumentType.getDouble(ctx, "z");
        for (class_3222 p : who) {
            // Absolute coordinates in the source's world only; vanilla also accepts ~ and ^
            // relative coordinates and a facing.
            p.method_14251(src.method_9225(), x, y, z, p.method_36454(), p.method_36455());
            feedback(src, "Teleported " + p.method_7334().getName() + " to " + x + ", " + y + ", " + z);
        }
        return who.size();
    }

    public static void register(CommandDispatcher<class_2168> d) {
        d.register(class_2170.method_9247("op").requires(s -> s.method_9259(3))
                .then(class_2170.method_9244("targets", class_2191.method_9329()).executes(ctx -> {
                    for (GameProfile g : class_2191.method_9330(ctx, "targets")) {
                        // Always succeeds and returns 1, whereas vanilla fails with "Nothing
                        // changed" for someone already an operator.
                        ctx.getSource().method_9211().setOp(g, true);
                        feedback(ctx.getSource(), "Made " + g.getName() + " a server operator");
                    }
                    return 1;
                })));
        d.register(class_2170.method_9247("give").requires(s -> s.method_9259(2))
                .then(class_2170.method_9244("targets", StringArgumentType.word())
                        .then(class_2170.method_9244("item", ITEM)
                                .executes(ctx -> give(ctx, 1))
                                .then(class_2170.method_9244("count", IntegerArgumentType.integer(1)).executes(ctx -> give(ctx, IntegerArgumentType.getInteger(ctx, "count")))))));
        d.register(class_2170.method_9247("setblock").requires(s -> s.method_9259(2))
                .then(class_2170.method_9244("x", IntegerArgumentType.integer()).then(class_2170.method_9244("y", IntegerArgumentType.integer()).then(class_2170.method_9244("z", IntegerArgumentType.integer())
                        .then(class_2170.method_9244("block", StringArgumentType.greedyString()).executes(VanillaCommands::setblock))))));
        d.register(class_2170.method_9247("tp").requires(s -> s.method_9259(2))
                .then(class_2170.method_9244("x", DoubleArgumentType.doubleArg()).then(class_2170.method_9244("y", DoubleArgumentType.doubleArg()).then(class_2170.method_9244("z", DoubleArgumentType.doubleArg())
                        .executes(ctx -> teleport(ctx.getSource(), List.of(ctx.getSource().method_9207()), ctx)))))
                .then(class_2170.method_9244("targets", StringArgumentType.word())
                        .then(class_2170.method_9244("x", DoubleArgumentType.doubleArg()).then(class_2170.method_9244("y", DoubleArgumentType.doubleArg()).then(class_2170.method_9244("z", DoubleArgumentType.doubleArg())
                                .executes(ctx -> teleport(ctx.getSource(), targets(ctx.getSource(), StringArgumentType.getString(ctx, "targets")), ctx)))))));
        d.register(class_2170.method_9247("spawnpoint").requires(s -> s.method_9259(2))
                .then(class_2170.method_9244("targets", StringArgumentType.word())
                        .then(class_2170.method_9244("x", IntegerArgumentType.integer()).then(class_2170.method_9244("y", IntegerArgumentType.integer()).then(class_2170.method_9244("z", IntegerArgumentType.integer())
                                .executes(ctx -> {
                                    class_2338 pos = new class_2338(IntegerArgumentType.getInteger(ctx, "x"), IntegerArgumentType.getInteger(ctx, "y"), IntegerArgumentType.getInteger(ctx, "z"));
                                    List<class_3222> who = targets(ctx.getSource(), StringArgumentType.getString(ctx, "targets"));
                                    // The angle is always 0 and the message always gives a player
                                    // count, whereas vanilla takes an optional angle and names the
                                    // player when there is only one.
                                    for (class_3222 p : who) p.method_26284(ctx.getSource().method_9225().method_27983(), pos, 0f, true, false);
                                    feedback(ctx.getSource(), "Set spawn point to " + pos.method_10263() + ", " + pos.method_10264() + ", " + pos.method_10260() + " [0.0] in " + ctx.getSource().method_9225().method_27983().method_29177() + " for " + who.size() + " player(s)");
                                    return who.size();
                                }))))));
        d.register(class_2170.method_9247("summon").requires(s -> s.method_9259(2))
                .then(class_2170.method_9244("entity", class_2232.method_9441())
                        .then(class_2170.method_9244("x", DoubleArgumentType.doubleArg()).then(class_2170.method_9244("y", DoubleArgumentType.doubleArg()).then(class_2170.method_9244("z", DoubleArgumentType.doubleArg())
                                .executes(ctx -> {
                                    class_2960 id = class_2232.method_9443(ctx, "entity");
                                    if (!class_7923.field_41177.method_10250(id)) throw new SimpleCommandExceptionType(new LiteralMessage("Can't find element '" + id + "' of type 'minecraft:entity_type'")).create();
                                    class_1299<?> type = class_7923.field_41177.method_10223(id);
                                    class_1297 e = type.method_5883(ctx.getSource().method_9225());
                                    // Needs absolute x, y and z and takes no entity data, while
                                    // vanilla's summon also accepts relative or omitted
                                    // coordinates and NBT.
                                    e.method_5814(DoubleArgumentType.getDouble(ctx, "x"), DoubleArgumentType.getDouble(ctx, "y"), DoubleArgumentType.getDouble(ctx, "z"));
                                    ctx.getSource().method_9225().method_8649(e);
                                    feedback(ctx.getSource(), "Summoned new " + e.method_5820() + " (#" + e.method_5628() + ")");
                                    return 1;
                                }))))));
        d.register(class_2170.method_9247("title").requires(s -> s.method_9259(2))
                .then(class_2170.method_9244("targets", StringArgumentType.word())
                        .then(class_2170.method_9247("title").then(class_2170.method_9244("text", StringArgumentType.greedyString()).executes(ctx -> title(ctx, "title"))))
                        .then(class_2170.method_9247("subtitle").then(class_2170.method_9244("text", StringArgumentType.greedyString()).executes(ctx -> title(ctx, "subtitle"))))
                        .then(class_2170.method_9247("actionbar").then(class_2170.method_9244("text", StringArgumentType.greedyString()).executes(ctx -> title(ctx, "actionbar"))))));
        d.register(class_2170.method_9247("playsound").requires(s -> s.method_9259(2))
                .then(class_2170.method_9244("sound", class_2232.method_9441()).then(class_2170.method_9244("source", StringArgumentType.word())
                        .then(class_2170.method_9244("targets", StringArgumentType.word()).executes(ctx -> sound(ctx, "sound", ""))
                                .then(class_2170.method_9244("rest", StringArgumentType.greedyString()).executes(ctx -> sound(ctx, "sound", StringArgumentType.getString(ctx, "rest"))))))));
        d.register(class_2170.method_9247("stopsound").requires(s -> s.method_9259(2))
                .then(class_2170.method_9244("targets", StringArgumentType.word()).executes(ctx -> stopsound(ctx, ""))
                        .then(class_2170.method_9244("rest", StringArgumentType.greedyString()).executes(ctx -> stopsound(ctx, StringArgumentType.getString(ctx, "rest"))))));
        d.register(class_2170.method_9247("execute").requires(s -> s.method_9259(2))
                .then(class_2170.method_9247("in").then(class_2170.method_9244("dimension", class_2232.method_9441())
                        .then(class_2170.method_9247("run").then(class_2170.method_9244("command", StringArgumentType.greedyString()).executes(ctx -> {
                            class_3218 w = ctx.getSource().method_9211().method_3847(class_5321.method_29179(class_7924.field_41223, class_2232.method_9443(ctx, "dimension")));
                            if (w == null) throw new SimpleCommandExceptionType(new LiteralMessage("Unknown dimension")).create();
                            // Only `execute in DIM run COMMAND` exists here, and it returns 1
                            // whatever the command does, whereas vanilla returns the command's
                            // result.
                            ctx.getSource().method_9211().method_3734().method_44252(ctx.getSource().method_9227(w), StringArgumentType.getString(ctx, "command"));
                            return 1;
                        }))))));
        d.register(class_2170.method_9247("scoreboard").requires(s -> s.method_9259(2))
                .then(class_2170.method_9247("objectives").then(class_2170.method_9247("add").then(class_2170.method_9244("objective", StringArgumentType.word())
                        .then(class_2170.method_9244("criteria", StringArgumentType.word()).executes(ctx -> {
                            // The criteria word is accepted unchecked and ignored, whereas vanilla
                            // rejects an unknown criterion.
                            ctx.getSource().method_9211().method_3845().addObjective(StringArgumentType.getString(ctx, "objective"));
                            feedback(ctx.getSource(), "Created new objective [" + StringArgumentType.getString(ctx, "objective") + "]");
                            return 1;
                        })))))
                .then(class_2170.method_9247("players").then(class_2170.method_9247("set").then(class_2170.method_9244("targets", StringArgumentType.word())
                        .then(class_2170.method_9244("objective", StringArgumentType.word()).then(class_2170.method_9244("score", IntegerArgumentType.integer()).executes(ctx -> {
                            var board = ctx.getSource().method_9211().method_3845();
                            var objective = board.method_1170(StringArgumentType.getString(ctx, "objective"));
                            if (objective == null) throw new SimpleCommandExceptionType(new LiteralMessage("Unknown scoreboard objective")).create();
                            for (class_3222 p : targets(ctx.getSource(), StringArgumentType.getString(ctx, "targets")))
                                board.method_1180(net.minecraft.class_9015.method_55422(p.method_5820()), objective).method_55410(IntegerArgumentType.getInteger(ctx, "score"));
                            feedback(ctx.getSource(), "Set [" + objective.name() + "] to " + IntegerArgumentType.getInteger(ctx, "score"));
                            return 1;
                        })))))
                        .then(class_2170.method_9247("get").then(class_2170.method_9244("targets", StringArgumentType.word()).then(class_2170.method_9244("objective", StringArgumentType.word()).executes(ctx -> {
                            var board = ctx.getSource().method_9211().method_3845();
                            var objective = board.method_1170(StringArgumentType.getString(ctx, "objective"));
                            if (objective == null) throw new SimpleCommandExceptionType(new LiteralMessage("Unknown scoreboard objective")).create();
                            for (class_3222 p : targets(ctx.getSource(), StringArgumentType.getString(ctx, "targets")))
                                feedback(ctx.getSource(), p.method_5820() + " has " + board.method_1180(net.minecraft.class_9015.method_55422(p.method_5820()), objective).method_55409() + " [" + objective.name() + "]");
                            return 1;
                        }))))));
        d.register(class_2170.method_9247("gamerule").requires(s -> s.method_9259(2))
                .then(class_2170.method_9244("rule", StringArgumentType.word())
                        .executes(ctx -> { String r = StringArgumentType.getString(ctx, "rule"); feedback(ctx.getSource(), "Gamerule " + r + " is currently set to: " + GAME_RULES.getOrDefault(r, "default")); return 1; })
                        .then(class_2170.method_9244("value", StringArgumentType.word()).executes(ctx -> {
                            String r = StringArgumentType.getString(ctx, "rule"), v = StringArgumentType.getString(ctx, "value");
                            // Any rule name and value are stored as text and not applied, whereas
                            // vanilla knows each rule, checks the value's type and rejects unknown
                            // rules.
                            GAME_RULES.put(r, v);
                            feedback(ctx.getSource(), "Gamerule " + r + " is now set to: " + v);
                            return 1;
                        }))));
    }

    /** give's item: an id, optionally with custom data, as in minecraft:name_tag[custom_data={key:"value"}]. */
    private static int give(CommandContext<class_2168> ctx, int count) throws CommandSyntaxException {
        String spec = StringArgumentType.getString(ctx, "item");
        int bracket = spec.indexOf('[');
        class_2960 id = class_2960.method_12829(bracket < 0 ? spec : spec.substring(0, bracket));
        if (id == null || !class_7923.field_41178.method_10250(id)) throw new SimpleCommandExceptionType(new LiteralMessage("Unknown item '" + spec + "'")).create();
        class_1792 item = class_7923.field_41178.method_10223(id);
        for (class_3222 p : targets(ctx.getSource(), StringArgumentType.getString(ctx, "targets"))) {
            class_1799 stack = new class_1799(item, count);
            if (bracket >= 0) {
                var data = new net.minecraft.class_2487();
                var m = java.util.regex.Pattern.compile("(\\w+):\"([^\"]*)\"").matcher(spec.substring(spec.indexOf('{')));
                while (m.find()) data.method_10582(m.group(1), m.group(2));
                // Only key:"value" string pairs are taken from the brackets as custom data;
                // vanilla parses the full component list, including other components and
                // non-string values.
                stack.method_57379(net.minecraft.class_9334.field_49628, net.minecraft.class_9279.method_57456(data));
            }
            p.method_31548().method_7398(stack);
            feedback(ctx.getSource(), "Gave " + count + " [" + id + "] to " + p.method_7334().getName());
        }
        return 1;
    }

    /** A block state from its text, "ns:id[name=value,...]"; null for an unknown block. */
    public static class_2680 parseState(String spec) {
        int bracket = spec.indexOf('[');
        class_2960 id = class_2960.method_12829(bracket < 0 ? spec : spec.substring(0, bracket));
        if (id == null || !class_7923.field_41175.method_10250(id)) return null;
        class_2680 state = class_7923.field_41175.method_10223(id).method_9564();
        if (bracket >= 0) {
            for (String kv : spec.substring(bracket + 1, spec.lastIndexOf(']')).split(",")) {
                String[] p = kv.split("=");
                state = state.with(p[0].trim(), p[1].trim());
            }
        }
        return state;
    }

    private static int setblock(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        String spec = StringArgumentType.getString(ctx, "block").trim();
        class_2680 state = parseState(spec);
        if (state == null) throw new SimpleCommandExceptionType(new LiteralMessage("Unknown block type '" + spec + "'")).create();
        class_2338 pos = new class_2338(IntegerArgumentType.getInteger(ctx, "x"), IntegerArgumentType.getInteger(ctx, "y"), IntegerArgumentType.getInteger(ctx, "z"));
        // The result of setting the block is not checked, so this reports a change even where
        // vanilla fails with "Could not set the block"; ~ coordinates, NBT and a replace mode are
        // not accepted.
        ctx.getSource().method_9225().method_8501(pos, state);
        feedback(ctx.getSource(), "Changed the block at " + pos.method_23854());
        return 1;
    }

    private static int sound(CommandContext<class_2168> ctx, String arg, String rest) throws CommandSyntaxException {
        for (class_3222 p : targets(ctx.getSource(), StringArgumentType.getString(ctx, "targets")))
            Host.print("[sound " + p.method_7334().getName() + "] " + class_2232.method_9443(ctx, arg) + " (" + StringArgumentType.getString(ctx, "source") + ") " + rest);
        return 1;
    }

    private static int stopsound(CommandContext<class_2168> ctx, String rest) throws CommandSyntaxException {
        for (class_3222 p : targets(ctx.getSource(), StringArgumentType.getString(ctx, "targets"))) Host.print("[stopsound " + p.method_7334().getName() + "] " + rest);
        return 1;
    }
}
