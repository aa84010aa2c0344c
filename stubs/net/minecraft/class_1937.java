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

    public boolean method_8501(class_2338 pos, class_2680 state) { return method_8652(pos, state, 3); }
}
