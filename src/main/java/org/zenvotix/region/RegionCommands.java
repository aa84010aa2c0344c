/*
 * Registers the /region command tree with Brigadier and implements each subcommand as a lambda.
 * Each lambda reads its arguments, loads the RegionData for the source's level, reads or changes a
 * RegionEntry and reports through ok or fail. Every subcommand that changes an entry in place
 * calls method_80 on the data afterwards; create and delete rely on put and remove, which do that
 * themselves. Region names are lowercased before lookup, while pos1 and pos2 find their target
 * through nearestOwnedRegion instead of by name. Handlers return 1 on success and 0 right after a
 * fail message, and that int is the command result Brigadier reports.
 */
package org.zenvotix.region;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Locale;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class RegionCommands {
    private RegionCommands() {}

    /**
     * Every subcommand is attached as a child of the one region literal, so the requires predicate
     * on root gates them all. dispatcher.register has to come last because Brigadier builds the
     * node tree from the builder at that moment, and children added afterwards would be left out.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // The predicate passes only when method_9259(2) returns true for the source. Otherwise
        // none of the subcommands can be run or suggested.
        var root = class_2170.method_9247("region")
                .requires(src -> src.method_9259(2));

        root.then(buildCreate());
        root.then(buildPos1());
        root.then(buildPos2());
        root.then(buildDelete());
        root.then(buildMember());
        root.then(buildFlag());
        root.then(buildTitle());
        root.then(buildShowTitleOnEnter());
        root.then(buildInfo());
        root.then(buildFixDim());

        dispatcher.register(root);
    }

    private static LiteralArgumentBuilder<class_2168> buildCreate() {
        return class_2170.method_9247("create")
                .then(class_2170.method_9244("name", StringArgumentType.word())
                        .executes(ctx -> {
                            var src = ctx.getSource();
                            class_3222 player = src.method_9207();
                            // word() stops at the first space, and lowercasing makes 'Spawn' and
                            // 'spawn' the same region. RegionData lowercases its keys too, so
                            // lookups stay case-insensitive either way.
                            String name = StringArgumentType.getString(ctx, "name").toLowerCase(Locale.ROOT);

                            RegionData data = RegionData.get(src.method_9225());
                            // Duplicates are rejected here because put would otherwise silently
                            // replace the existing entry stored under the same lowercased key.
                            if (data.has(name)) {
                                fail(src, "Region už existuje (v této dimenzi).");
                                return 0;
                            }

                            // The new region starts as a single block, with both corners at the
                            // player's current block position, so pos1 and pos2 are needed to
                            // stretch it. The caller becomes owner through method_5667, and the
                            // flags start at whatever a new RegionFlags holds.
                            class_2338 pos = player.method_24515();
                            RegionEntry e = new RegionEntry(
                                    name,
                                    player.method_37908().method_27983(),
                                    pos,
                                    pos,
                                    player.method_5667(),
                                    new RegionFlags()
                            );

                            // put stores the entry under its lowercased name and calls method_80
                            // itself, so no separate call follows.
                            data.put(e);
                            ok(src, "Vytvořeno: " + name + " (dim=" + player.method_37908().method_27983().method_29177() + ")");
                            ok(src, "Použij /region pos1 a /region pos2 pro nastavení rohů.");
                            return 1;
                        })
                );
    }

    private static LiteralArgumentBuilder<class_2168> buildPos1() {
        return class_2170.method_9247("pos1")
                .executes(ctx -> {
                    var src = ctx.getSource();
                    class_3222 player = src.method_9207();

                    RegionData data = RegionData.get(src.method_9225());
                    // pos1 takes no region name and edits whichever owned region
                    // nearestOwnedRegion picks. No distance limit applies, so with several owned
                    // regions the choice depends only on which center is closest.
                    RegionEntry nearest = nearestOwnedRegion(data, player);
                    if (nearest == null) {
                        fail(src, "Nemáš poblíž žádný svůj region v této dimenzi.");
                        return 0;
                    }

                    class_2338 pos = player.method_24515();
                    // Pairs with the last pos2 given (else the max corner), so pos1 and pos2 can be set in either order.
                    nearest.pos1 = pos;
                    // Worked example: max is (10,70,20) and pos2 has not been given yet; standing
                    // at (0,60,0) calls setCorners((0,60,0),(10,70,20)).
                    nearest.setCorners(pos, nearest.pos2 != null ? nearest.pos2 : nearest.max);
                    // The entry was changed in place rather than through put, so method_80 has to
                    // be called here explicitly.
                    data.method_80();
                    ok(src, "pos1 nastaveno na " + pos.method_23854());
                    return 1;
                });
    }

    private static LiteralArgumentBuilder<class_2168> buildPos2() {
        return class_2170.method_9247("pos2")
                .executes(ctx -> {
                    var src = ctx.getSource();
                    class_3222 player = src.method_9207();

                    RegionData data = RegionData.get(src.method_9225());
                    // Same target selection as pos1, so both commands act on the same region as
                    // long as the player's position keeps the same nearest owned center.
                    RegionEntry nearest = nearestOwnedRegion(data, player);
                    if (nearest == null) {
                        fail(src, "Nemáš poblíž žádný svůj region v této dimenzi.");
                        return 0;
                    }

                    class_2338 pos = player.method_24515();
                    // Pairs with the last pos1 given (else the min corner) and replaces only the second one.
                    nearest.pos2 = pos;
                    // Worked example: pos1 has never been set and min is (0,60,0); standing at
                    // (5,64,5) gives setCorners((0,60,0),(5,64,5)).
                    nearest.setCorners(nearest.pos1 != null ? nearest.pos1 : nearest.min, pos);
                    data.method_80();
                    ok(src, "pos2 nastaveno na " + pos.method_23854());
                    return 1;
                });
    }

    private static LiteralArgumentBuilder<class_2168> buildDelete() {
        return class_2170.method_9247("delete")
                .then(class_2170.method_9244("name", StringArgumentType.word())
                        .suggests(SUGGEST_REGION_NAMES)
                        .executes(ctx -> {
                            var src = ctx.getSource();
                            String name = StringArgumentType.getString(ctx, "name").toLowerCase(Locale.ROOT);

                            RegionData data = RegionData.get(src.method_9225());
                            if (!data.has(name)) {
                                fail(src, "Region neexistuje (v této dimenzi).");
                                return 0;
                            }
                            data.remove(name);
                            ok(src, "Smazáno: " + name);
                            return 1;
                        })
                );
    }

    private static LiteralArgumentBuilder<class_2168> buildMember() {
        var member = class_2170.method_9247("member");

        var add = class_2170.method_9247("add")
                .then(class_2170.method_9244("name", StringArgumentType.word())
                        .suggests(SUGGEST_REGION_NAMES)
                        .then(class_2170.method_9244("uuid", StringArgumentType.word())
                                .executes(ctx -> {
                                    var src = ctx.getSource();
                                    String name = StringArgumentType.getString(ctx, "name").toLowerCase(Locale.ROOT);
                                    // The uuid argument is a single word that UUID.fromString
                                    // parses below, so a plain player name will not parse and is
                                    // rejected.
                                    String uuidStr = StringArgumentType.getString(ctx, "uuid");

                                    RegionData data = RegionData.get(src.method_9225());
                                    RegionEntry e = data.get(name);
                                    if (e == null) { fail(src, "Region neexistuje (v této dimenzi)."); return 0; }

                                    java.util.UUID id;
                                    // A parse failure turns into a fail message and result 0,
                                    // returned before the entry is touched or method_80 is called.
                                    try { id = java.util.UUID.fromString(uuidStr); }
                                    catch (Exception ex) { fail(src, "Neplatné UUID."); return 0; }

                                    // The members collection is changed in place on the looked-up
                                    // entry, which is why method_80 follows.
                                    e.members.add(id);
                                    data.method_80();
                                    ok(src, "Přidán member: " + id);
                                    return 1;
                                })
                        )
                );

        var remove = class_2170.method_9247("remove")
                .then(class_2170.method_9244("name", StringArgumentType.word())
                        .suggests(SUGGEST_REGION_NAMES)
                        .then(class_2170.method_9244("uuid", StringArgumentType.word())
                                .executes(ctx -> {
                                    var src = ctx.getSource();
                                    String name = StringArgumentType.getString(ctx, "name").toLowerCase(Locale.ROOT);
                                    String uuidStr = StringArgumentType.getString(ctx, "uuid");

                                    RegionData data = RegionData.get(src.method_9225());
                                    RegionEntry e = data.get(name);
                                    if (e == null) { fail(src, "Region neexistuje (v této dimenzi)."); return 0; }

                                    java.util.UUID id;
                                    try { id = java.util.UUID.fromString(uuidStr); }
                                    catch (Exception ex) { fail(src, "Neplatné UUID."); return 0; }

                                    // remove reports whether the id was present. Either way the
                                    // command counts as a success and returns 1, and only the
                                    // message differs.
                                    boolean removedOk = e.members.remove(id);
                                    data.method_80();
                                    ok(src, removedOk ? "Odebrán member: " + id : "Member tam nebyl.");
                                    return 1;
                                })
                        )
                );

        // Both branches hang under member, giving the forms member add <name> <uuid> and member
        // remove <name> <uuid>.
        member.then(add);
        member.then(remove);
        return member;
    }

    private static LiteralArgumentBuilder<class_2168> buildFlag() {
        return class_2170.method_9247("flag")
                .then(class_2170.method_9244("name", StringArgumentType.word())
                        .suggests(SUGGEST_REGION_NAMES)
                        .then(class_2170.method_9244("flag", StringArgumentType.word())
                                .suggests((ctx, builder) -> class_2172.method_9253(
                                        new String[]{"break", "place", "interact", "useItem", "pvp"},
                                        builder
                                ))
                                .then(class_2170.method_9244("value", BoolArgumentType.bool())
                                        .executes(ctx -> {
                                            var src = ctx.getSource();
                                            String name = StringArgumentType.getString(ctx, "name").toLowerCase(Locale.ROOT);
                                            // The flag word is matched case-sensitively in the
                                            // switch below, so 'useitem' falls through to default.
                                            // The suggestion list is only a hint and does not
                                            // restrict what can be typed.
                                            String flag = StringArgumentType.getString(ctx, "flag");
                                            boolean v = BoolArgumentType.getBool(ctx, "value");

                                            RegionData data = RegionData.get(src.method_9225());
                                            RegionEntry e = data.get(name);
                                            if (e == null) { fail(src, "Region neexistuje (v této dimenzi)."); return 0; }

                                            // Each accepted word sets one RegionFlags field. The
                                            // default branch returns 0 before method_80, so an
                                            // unknown flag changes and saves nothing.
                                            switch (flag) {
                                                case "break" -> e.flags.blockBreak = v;
                                                case "place" -> e.flags.blockPlace = v;
                                                case "interact" -> e.flags.interact = v;
                                                case "useItem" -> e.flags.useItem = v;
                                                case "pvp" -> e.flags.pvp = v;
                                                default -> { fail(src, "Neznámý flag."); return 0; }
                                            }

                                            data.method_80();
                                            ok(src, "Nastaveno: " + flag + "=" + v);
                                            return 1;
                                        })
                                )
                        )
                );
    }

    private static LiteralArgumentBuilder<class_2168> buildTitle() {
        return class_2170.method_9247("title")
                .then(class_2170.method_9244("name", StringArgumentType.word())
                        .suggests(SUGGEST_REGION_NAMES)
                        .then(class_2170.method_9244("text", StringArgumentType.greedyString())
                                .executes(ctx -> {
                                    var src = ctx.getSource();
                                    String name = StringArgumentType.getString(ctx, "name").toLowerCase(Locale.ROOT);
                                    // greedyString consumes the rest of the input, so a title may
                                    // contain spaces. For that reason it has to stay the last
                                    // argument in this chain.
                                    String text = StringArgumentType.getString(ctx, "text");

                                    RegionData data = RegionData.get(src.method_9225());
                                    RegionEntry e = data.get(name);
                                    if (e == null) { fail(src, "Region neexistuje (v této dimenzi)."); return 0; }

                                    // The text is stored exactly as typed, without lowercasing or
                                    // trimming.
                                    e.title = text;
                                    data.method_80();
                                    ok(src, "Title nastaven.");
                                    return 1;
                                })
                        )
                );
    }

    private static LiteralArgumentBuilder<class_2168> buildShowTitleOnEnter() {
        return class_2170.method_9247("showTitleOnEnter")
                .then(class_2170.method_9244("name", StringArgumentType.word())
                        .suggests(SUGGEST_REGION_NAMES)
                        .then(class_2170.method_9244("value", BoolArgumentType.bool())
                                .executes(ctx -> {
                                    var src = ctx.getSource();
                                    String name = StringArgumentType.getString(ctx, "name").toLowerCase(Locale.ROOT);
                                    boolean value = BoolArgumentType.getBool(ctx, "value");

                                    RegionData data = RegionData.get(src.method_9225());
                                    RegionEntry e = data.get(name);
                                    if (e == null) { fail(src, "Region neexistuje (v této dimenzi)."); return 0; }

                                    // Only the boolean is stored here; this command does not touch
                                    // the title text.
                                    e.showTitleOnEnter = value;
                                    data.method_80();
                                    ok(src, "showTitleOnEnter=" + value);
                                    return 1;
                                })
                        )
                );
    }

    private static LiteralArgumentBuilder<class_2168> buildInfo() {
        return class_2170.method_9247("info")
                .then(class_2170.method_9244("name", StringArgumentType.word())
                        .suggests(SUGGEST_REGION_NAMES)
                        .executes(ctx -> {
                            var src = ctx.getSource();
                            String name = StringArgumentType.getString(ctx, "name").toLowerCase(Locale.ROOT);

                            RegionData data = RegionData.get(src.method_9225());
                            RegionEntry e = data.get(name);
                            if (e == null) { fail(src, "Region neexistuje (v této dimenzi)."); return 0; }

                            // Prints 'null' instead of throwing when an entry has no dimension.
                            // The title gets the same treatment below, while min and max are
                            // dereferenced without a check.
                            String dimStr = (e.dimension == null) ? "null" : e.dimension.method_29177().toString();

                            // Everything goes out as one literal text line in a fixed field order.
                            ok(src,
                                    "Region '" + e.name + "': dim=" + dimStr +
                                            " min=" + e.min.method_23854() +
                                            " max=" + e.max.method_23854() +
                                            " owner=" + e.owner +
                                            " flags=[break=" + e.flags.blockBreak +
                                            ", place=" + e.flags.blockPlace +
                                            ", interact=" + e.flags.interact +
                                            ", useItem=" + e.flags.useItem +
                                            ", pvp=" + e.flags.pvp + "]" +
                                            " title=\"" + (e.title == null ? "" : e.title) + "\"" +
                                            " showTitleOnEnter=" + e.showTitleOnEnter
                            );
                            return 1;
                        })
                );
    }

    private static LiteralArgumentBuilder<class_2168> buildFixDim() {
        return class_2170.method_9247("fixdim")
                .executes(ctx -> {
                    var src = ctx.getSource();
                    // This is the level the command runs in. Its dimension becomes the target for
                    // every region stored in this level's data.
                    net.minecraft.class_3218 level = src.method_9225();

                    net.minecraft.class_5321<net.minecraft.class_1937> targetDim = level.method_27983();
                    RegionData data = RegionData.get(level);

                    // total counts non-null entries, and fixed counts those whose dimension was
                    // null or different. Worked example: three regions, one already in this
                    // dimension and two elsewhere, report regions=3 and fixed=2.
                    int total = 0, fixed = 0;
                    for (RegionEntry e : data.all()) {
                        if (e == null) continue;
                        total++;

                        if (e.dimension == null || !e.dimension.equals(targetDim)) {
                            e.dimension = targetDim;
                            fixed++;
                        }
                    }

                    // method_80 is skipped when no entry changed, so a repeat run reports fixed=0
                    // and leaves the data as it was.
                    if (fixed > 0) data.method_80();

                    ok(src, "fixdim: dim=" + targetDim.method_29177() + " | regions=" + total + " | fixed=" + fixed);
                    // Returns 1 even when fixed is 0, because reassigning nothing is still a
                    // successful run.
                    return 1;
                });
    }

    /**
     * Offers every name from the source level's RegionData, in the HashMap's iteration order. Any
     * exception is swallowed, so completion yields an empty list instead of an error.
     */
    private static final com.mojang.brigadier.suggestion.SuggestionProvider<class_2168> SUGGEST_REGION_NAMES =
            (ctx, builder) -> {
                try {
                    net.minecraft.class_3218 level = ctx.getSource().method_9225();
                    RegionData data = RegionData.get(level);
                    for (String n : data.names()) builder.suggest(n);
                } catch (Exception ignored) {}
                return builder.buildFuture();
            };

    // Picks the owned region whose center is closest to the player.
    private static RegionEntry nearestOwnedRegion(RegionData data, class_3222 player) {
        // Null input gives null, the same result as when no region matches. Callers treat it as a
        // fail case.
        if (data == null || player == null) return null;

        class_243 pv = player.method_19538();

        RegionEntry best = null;
        // Starting at Double.MAX_VALUE lets the first qualifying entry always win. The strict <
        // keeps the earlier entry on a tie, and that order comes from the HashMap.
        double bestD2 = Double.MAX_VALUE;

        for (RegionEntry e : data.all()) {
            if (e == null) continue;
            // Only regions owned by the player's method_5667 id and having both corners are
            // considered. An empty map or no owned region returns null.
            if (e.owner == null || !player.method_5667().equals(e.owner)) continue;
            if (e.min == null || e.max == null) continue;

            // The center is the midpoint of the corner block coordinates. Worked example: min
            // (0,60,0) and max (10,70,20) give a center of (5,65,10).
            double cx = (e.min.method_10263() + e.max.method_10263()) * 0.5;
            double cy = (e.min.method_10264() + e.max.method_10264()) * 0.5;
            double cz = (e.min.method_10260() + e.max.method_10260()) * 0.5;

            double dx = pv.field_1352 - cx;
            double dy = pv.field_1351 - cy;
            double dz = pv.field_1350 - cz;
            // Squared distance keeps the same ordering as true distance without a square root.
            // Worked example: a player at (5,65,13) against center (5,65,10) gets d2 = 9.
            double d2 = dx * dx + dy * dy + dz * dz;

            if (d2 < bestD2) {
                bestD2 = d2;
                best = e;
            }
        }
        return best;
    }

    private static void ok(class_2168 src, String msg) {
        // Sends msg as literal text through method_9226, with the text built lazily by the
        // supplier and false as the second argument.
        src.method_9226(() -> class_2561.method_43470(msg), false);
    }

    private static void fail(class_2168 src, String msg) {
        // Sends msg as literal text through method_9213; every fail call is followed by a return
        // of 0 in the handlers.
        src.method_9213(class_2561.method_43470(msg));
    }
}
