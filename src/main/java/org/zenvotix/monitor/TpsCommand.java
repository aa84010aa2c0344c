/*
 * Registers a "tps" command that reads TickMetrics averages over 20, 200 and 1200 ticks, converts
 * each one to TPS and sends three coloured lines back to the caller. Who may run it is limited by
 * a requires predicate called with 2.
 */
package org.zenvotix.monitor;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

public final class TpsCommand {
    private TpsCommand(){}

    public static void register() {
        // Hooks the private overload into the registration event, so the command is added each
        // time commands are registered. The registry access and environment arguments are ignored.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, env) -> register(dispatcher));
    }

    private static void register(CommandDispatcher<class_2168> d) {
        d.register(class_2170.method_9247("tps")
                // jen admin (quick gate)
                .requires(src -> src.method_9259(2))
                .executes(ctx -> {
                    // Windows of 20, 200 and 1200 ticks correspond to 1, 10 and 60 seconds at 20
                    // ticks per second. Each window is clamped to the samples held, so shortly
                    // after start the longer windows repeat the same short history.
                    double mspt1  = TickMetrics.avgMspt(20);
                    double mspt10 = TickMetrics.avgMspt(200);
                    double mspt60 = TickMetrics.avgMspt(1200);

                    double tps1  = TickMetrics.tpsFromMspt(mspt1);
                    double tps10 = TickMetrics.tpsFromMspt(mspt10);
                    double tps60 = TickMetrics.tpsFromMspt(mspt60);

                    class_2168 src = ctx.getSource();
                    src.method_9226(() -> line("1s",  tps1,  mspt1),  false);
                    src.method_9226(() -> line("10s", tps10, mspt10), false);
                    src.method_9226(() -> line("60s", tps60, mspt60), false);
                    // The command returns 1 as its result.
                    return 1;
                })
        );
    }

    private static class_2561 line(String label, double tps, double mspt) {
        // The colour is picked by TPS band: 19.5 and above gets the first colour, 18.0 up to 19.5
        // the second, and anything lower the third. For example, 18.7 falls in the middle band.
        class_124 col = tps >= 19.5 ? class_124.field_1060
                : tps >= 18.0  ? class_124.field_1065
                : class_124.field_1061;
        // The label, the coloured TPS part and the MSPT part are chained as siblings, each with
        // its own formatting, and values use two decimals. For example, 50.40 MSPT gives "[10s]
        // TPS: 19.84  (MSPT: 50.40)".
        return class_2561.method_43470(String.format("[%s] ", label))
                .method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(String.format("TPS: %.2f  ", tps)).method_27692(col))
                .method_10852(class_2561.method_43470(String.format("(MSPT: %.2f)", mspt)).method_27692(class_124.field_1062));
    }
}
