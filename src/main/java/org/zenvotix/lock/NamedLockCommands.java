/*
 * Registers brigadier commands that name container blocks and then lock, unlock or inspect them by
 * that name. Registering stores a ChestRef in ChestRegistryData. The lock commands look the name
 * up in the registry of the source's level, fetch the level of the stored dimension from the
 * server and change its LockData. Tab completion for unregisterchest, unlockchest and chestlock
 * info lists the registry keys. Every handler returns 1 on success, or 0 after reporting an error
 * through fail.
 */
package org.zenvotix.lock;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2191;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;

public class NamedLockCommands {

    /**
     * Registers five root literals, and all except chestlock require method_9259(1) on the source.
     * Every name argument is StringArgumentType.word(), so a name is a single word.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {

        // /registerchest <name>  (OP L1)
        dispatcher.register(
                class_2170.method_9247("registerchest")
                        .requires(src -> src.method_9259(1))
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                                .executes(ctx -> {
                                    // Takes the block hit by raycastBlock from the issuing player
                                    // and checks isLockable. It then normalizes the position and
                                    // stores it under the given name with the player's current
                                    // dimension key.
                                    class_2168 src = ctx.getSource();
                                    class_3222 p = src.method_9207();
                                    class_3965 hit = raycastBlock(p);
                                    if (hit == null) {
                                        fail(src, "Nedíváš se na kontejner.");
                                        return 0;
                                    }
                                    class_2338 pos = hit.method_17777();
                                    class_3218 level = p.method_51469();
                                    class_2680 state = level.method_8320(pos);
                                    if (!LockUtil.isLockable(state)) {
                                        fail(src, "Tento blok nelze registrovat.");
                                        return 0;
                                    }
                                    // normalizace sdílené truhly na jednu stranu
                                    pos = LockUtil.normalizeChestPos(level, pos, state);

                                    String name = StringArgumentType.getString(ctx, "name");
                                    ChestRegistryData reg = ChestRegistryData.get(level);
                                    // The ref goes into the registry of the player's level, and an
                                    // existing name in any case is overwritten without a message.
                                    reg.put(name, new ChestRegistryData.ChestRef(pos, level.method_27983()));
                                    ok(src, "Zaregistrováno '" + name + "' na " + pos.method_23854() + " (" + level.method_27983().method_29177() + ")");
                                    return 1;
                                })
                        )
        );

        // /unregisterchest <name>  (OP L1)
        dispatcher.register(
                class_2170.method_9247("unregisterchest")
                        .requires(src -> src.method_9259(1))
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                                .executes(ctx -> {
                                    var src = ctx.getSource();
                                    var reg = ChestRegistryData.get(src.method_9225());
                                    String name = StringArgumentType.getString(ctx, "name");
                                    // has is checked first so that an unknown name reports a
                                    // failure instead of doing nothing.
                                    if (!reg.has(name)) { fail(src, "Název neexistuje."); return 0; }
                                    reg.remove(name);
                                    ok(src, "Smazáno '" + name + "'.");
                                    return 1;
                                })
                                .suggests(NamedLockCommands::suggestNames)
                        )
        );

        // /lockchest <seconds> <name> [owner]  (OP L1)
        dispatcher.register(
                class_2170.method_9247("lockchest")
                        .requires(src -> src.method_9259(1))
                        .then(class_2170.method_9244("seconds", IntegerArgumentType.integer(1, 7*24*3600))
                                .then(class_2170.method_9244("name", StringArgumentType.word())
                                        .executes(ctx -> {
                                            var src = ctx.getSource();
                                            // The argument type bounds seconds to 1..604800
                                            // (7*24*3600), and in this form the lock's owner is
                                            // the player issuing the command.
                                            int seconds = IntegerArgumentType.getInteger(ctx, "seconds");
                                            String name = StringArgumentType.getString(ctx, "name");
                                            class_3222 owner = src.method_9207();
                                            return lockByName(src, name, seconds, owner);
                                        })
                                        .then(class_2170.method_9244("owner", class_2191.method_9329())
                                                .executes(ctx -> {
                                                    var src = ctx.getSource();
                                                    int seconds = IntegerArgumentType.getInteger(ctx, "seconds");
                                                    String name = StringArgumentType.getString(ctx, "name");
                                                    // Only the first profile the argument yields is
                                                    // used, and any further ones are ignored. That owner
                                                    // must also be online, because lockByName needs a
                                                    // class_3222 for its UUID and display name.
                                                    Collection<GameProfile> profiles = class_2191.method_9330(ctx, "owner");
                                                    var it = profiles.iterator();
                                                    if (!it.hasNext()) { fail(src, "Owner nenalezen."); return 0; }
                                                    UUID uuid = it.next().getId();
                                                    class_3222 owner = src.method_9211().method_3760().method_14602(uuid);
                                                    if (owner == null) { fail(src, "Owner není online."); return 0; }
                                                    return lockByName(src, name, seconds, owner);
                                                })
                                        )
                                )
                        )
        );

        // /unlockchest <name>   (OP L1)
        dispatcher.register(
                class_2170.method_9247("unlockchest")
                        .requires(src -> src.method_9259(1))
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                                .executes(ctx -> unlockByName(ctx.getSource(), StringArgumentType.getString(ctx, "name")))
                                .suggests(NamedLockCommands::suggestNames)
                        )
        );

        // /chestlock info <name>   (jen zobrazit)
        dispatcher.register(
                class_2170.method_9247("chestlock")
                        .then(class_2170.method_9247("info")
                                .then(class_2170.method_9244("name", StringArgumentType.word())
                                        .executes(ctx -> infoByName(ctx.getSource(), StringArgumentType.getString(ctx, "name")))
                                        .suggests(NamedLockCommands::suggestNames)
                                )
                        )
        );
    }

    /**
     * Resolves the name in the registry of the source's level, then fetches the level of the
     * stored dimension through method_3847. A null level is reported as a failure and never used.
     */
    private static int lockByName(class_2168 src, String name, int seconds, class_3222 owner) {
        var reg = ChestRegistryData.get(src.method_9225());
        var ref = reg.get(name);
        if (ref == null) { fail(src, "Neznámá truhla: '" + name + "'."); return 0; }

        var level = src.method_9211().method_3847(ref.dimension);
        if (level == null) { fail(src, "Dimension není načtená: " + ref.dimension.method_29177()); return 0; }

        var data = LockData.get(level);
        // seconds * 20L is computed as a long; for example, game time 1000 with 60 seconds gives
        // an expiry of 2200. Any lock already at that position is replaced.
        long expires = level.method_8510() + seconds * 20L;
        data.put(ref.pos, new LockEntry(owner.method_5667(), expires));

        ok(src, "Zamčeno '" + name + "' na " + seconds + " s (majitel: " + owner.method_7334().getName() + ").");
        return 1;
    }

    /**
     * Removes the lock at the named chest's position after the same registry and level lookup as
     * lockByName.
     */
    private static int unlockByName(class_2168 src, String name) {
        var reg = ChestRegistryData.get(src.method_9225());
        var ref = reg.get(name);
        if (ref == null) { fail(src, "Neznámá truhla: '" + name + "'."); return 0; }

        var level = src.method_9211().method_3847(ref.dimension);
        if (level == null) { fail(src, "Dimension není načtená."); return 0; }

        var data = LockData.get(level);
        var lock = data.get(ref.pos);
        if (lock == null) { fail(src, "Zámek pro '" + name + "' neexistuje."); return 0; }

        class_3222 who = src.method_44023(); // null pokud console
        // When method_44023() is null the ownership test is skipped entirely; otherwise the source
        // must own the lock or pass method_9259(1).
        if (who != null && !lock.isOwner(who) && !src.method_9259(1)) {
            fail(src, "Nejsi vlastník."); return 0;
        }
        data.remove(ref.pos);
        ok(src, "Odemčeno '" + name + "'.");
        return 1;
    }

    /**
     * Read-only report with no requires on its command, so any source may call it; the owner is
     * printed as its raw UUID.
     */
    private static int infoByName(class_2168 src, String name) {
        var reg = ChestRegistryData.get(src.method_9225());
        var ref = reg.get(name);
        if (ref == null) { fail(src, "Neznámá truhla: '" + name + "'."); return 0; }

        var level = src.method_9211().method_3847(ref.dimension);
        if (level == null) { fail(src, "Dimension není načtená."); return 0; }

        var data = LockData.get(level);
        var lock = data.get(ref.pos);
        if (lock == null) { fail(src, "Žádný aktivní zámek."); return 0; }

        // An entry past its expiry still exists in LockData, so it reports 0 s here instead of
        // failing.
        long secs = Math.max(0, (lock.expiresGameTime - level.method_8510()) / 20L);
        ok(src, "Vlastník: " + lock.owner + " | Zbývá ~" + secs + " s | Pos: " + ref.pos.method_23854());
        return 1;
    }

    /**
     * Returns the hit only when method_17783() equals class_239.class_240.field_1332; any other
     * result yields null, which registerchest reports as a failure.
     */
    private static class_3965 raycastBlock(class_3222 p) {
        var res = p.method_5745(5.0D, 0f, false);
        if (res.method_17783() == class_239.class_240.field_1332) return (class_3965) res;
        return null;
    }

    /**
     * Adds every registered key, without filtering here against text already typed; the keys are
     * lowercase because the registry stores them that way.
     */
    private static CompletableFuture<Suggestions> suggestNames(CommandContext<class_2168> ctx, SuggestionsBuilder b) {
        var reg = ChestRegistryData.get(ctx.getSource().method_9225());
        for (String k : reg.keys()) b.suggest(k);
        return b.buildFuture();
    }

    private static void ok(class_2168 src, String s) {
        src.method_9226(() -> class_2561.method_43470(s), true);
    }
    private static void fail(class_2168 src, String s) {
        src.method_9213(class_2561.method_43470(s));
    }
}
