// Stand-in for Minecraft's World: blocks, block entities, entities and time.
package net.minecraft;

import java.util.List;
import net.minecraft.server.MinecraftServer;

public abstract class class_1937 implements class_1922 {
    public final boolean field_9236 = false;

    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("minecraft", "overworld"));
    public static final class_5321<class_1937> field_25180 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("minecraft", "the_nether"));
    public static final class_5321<class_1937> field_25181 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("minecraft", "the_end"));

    public abstract class_5321<class_1937> method_27983();
    @Override public abstract class_2680 method_8320(class_2338 pos);
    public abstract boolean method_8652(class_2338 pos, class_2680 state, int flags);
    public abstract class_2586 method_8321(class_2338 pos);
    public abstract long method_8510();
    public abstract MinecraftServer method_8503();
    public abstract class_5819 method_8409();
    public abstract boolean method_8649(class_1297 entity);
    public abstract List<? extends class_1657> method_18456();
    public boolean method_8608() { return false; }
    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
        host.Host.print("[sound] " + sound.id() + " (" + category.name + ") at " + pos.method_23854());
    }

    /**
     * Every position reads as holding no fluid, even water; the game takes the fluid from the
     * block state.
     */
    public class_3610 method_8316(class_2338 pos) { return class_3610.EMPTY; }
    public int method_31607() { return -64; }
    public int method_31600() { return 320; }
    /**
     * The game traces the ray through blocks; here every raycast hits at its end point, on the
     * upper face.
     */
    public class_239 method_17742(class_3959 ctx) { return class_3965.method_17778(ctx.end, class_2350.field_11036, class_2338.method_49638(ctx.end)); }

    /** The y above the highest block of the column (the stand-in's heightmaps see every block). */
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        for (int y = method_31600() - 1; y >= method_31607(); y--) if (!method_8320(new class_2338(x, y, z)).method_26215()) return y + 1;
        return method_31607();
    }

    public class_1297 method_8469(int id) {
        for (class_1297 e : ((class_3218) this).entities()) if (e.method_5628() == id) return e;
        return null;
    }

    public boolean method_8501(class_2338 pos, class_2680 state) { return method_8652(pos, state, 3); }
}
