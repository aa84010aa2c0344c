/*
 * Adds the client command "soundprobe check <sound>", which tests whether a sound id is known to
 * the client's sound manager and then plays it. checkAndPlay looks the id up with method_4869. A
 * miss sends red feedback and returns 0. Otherwise it builds a class_3414 from the id, wraps it in
 * a direct holder and plays it. The command returns 1 on success and 0 on a lookup miss or on any
 * throwable during playback.
 */
package org.zenvotix.client;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_1109;
import net.minecraft.class_1144;
import net.minecraft.class_1146;
import net.minecraft.class_124;
import net.minecraft.class_2232;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_6880;

public final class ClientSoundProbe {
    private ClientSoundProbe() {}

    public static void init() {
        // The callback runs whenever client commands are built, so init only hooks the event and
        // register adds the command tree.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            register(dispatcher);
        });
    }

    private static void register(CommandDispatcher<FabricClientCommandSource> d) {
        d.register(
                ClientCommandManager.<FabricClientCommandSource>literal("soundprobe")
                        .then(ClientCommandManager.literal("check")
                                .then(ClientCommandManager.argument("sound", class_2232.method_9441())
                                        .executes(ctx -> {
                                            // The argument is parsed by class_2232.method_9441 and
                                            // read back as a class_2960.
                                            class_2960 id = ctx.getArgument("sound", class_2960.class);
                                            return checkAndPlay(ctx.getSource(), id);
                                        })
                                )
                        )
        );
    }

    /**
     * The value returned is the command result: 1 when playback was started, 0 for a miss or an
     * error.
     */
    private static int checkAndPlay(FabricClientCommandSource src, class_2960 id) {
        class_310 mc = class_310.method_1551();
        class_1144 sm = mc.method_1483();

        // Ověř, že zvukový manažer zná daný SoundEvent (tj. ID v sounds.json)
        class_1146 weighed = sm.method_4869(id);
        // A null result means the manager has no entry for this id. The feedback points to the
        // sounds.json key and to reloading assets with F3+T.
        if (weighed == null) {
            src.sendFeedback(class_2561.method_43470("SoundEvent nenalezen: " + id)
                    .method_27692(class_124.field_1061));
            src.sendFeedback(class_2561.method_43470("Tip: F3+T pro reload assetů a ověř assets/zenvotix/sounds.json – klíč musí dávat ID " + id)
                    .method_27692(class_124.field_1080));
            return 0;
        }

        // Přehrání: vytvoř holder z ID a postav instanci zvuku
        try {
            // vytvoř SoundEvent z ID
            class_3414 ev = class_3414.method_47908(id);
            // a zabal ho do přímého holderu
            class_6880<class_3414> holder = class_6880.method_40223(ev);

            class_1109 inst = class_1109.method_47978(holder, 1.0f);
            sm.method_4873(inst);

            // This confirms only that the play call returned without throwing, not that anything
            // was heard, which is why the next line warns about the .ogg codec.
            src.sendFeedback(class_2561.method_43470("Načteno ✓  – přehrávám: " + id)
                    .method_27692(class_124.field_1060));
            src.sendFeedback(class_2561.method_43470("Pokud nic neslyšíš, téměř jistě je .ogg špatný kodek. Musí být OGG Vorbis (ne Opus).")
                    .method_27692(class_124.field_1054));
            return 1;
        } catch (Throwable t) {
            src.sendFeedback(class_2561.method_43470("Chyba při přehrávání: " + t.getClass().getSimpleName() + " – " + t.getMessage())
                    .method_27692(class_124.field_1061));
            return 0;
        }
    }
}
