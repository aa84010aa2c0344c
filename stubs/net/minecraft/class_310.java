// Stand-in for Minecraft's MinecraftClient: the one client attached to the console, with its world, player, screen,
// crosshair target, sound manager and textures; tasks from other threads wait for its next tick.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    public class_638 field_1687;
    public class_746 field_1724;
    public class_437 field_1755;
    public class_239 field_1765;
    public final class_327 field_1772 = new class_327();
    public final class_757 field_1773 = new class_757();
    private final class_1144 soundManager = new class_1144();
    private final class_1060 textureManager = new class_1060();
    private final class_1041 window = new class_1041(427, 240);
    private final class_918 itemRenderer = new class_918();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread thread = Thread.currentThread();

    private class_310() {}

    public static class_310 method_1551() { return INSTANCE; }

    public class_634 method_1562() { return field_1724 == null ? null : field_1724.field_3944; }
    public class_1144 method_1483() { return soundManager; }
    public class_1060 method_1531() { return textureManager; }
    public class_1041 method_22683() { return window; }
    public class_918 method_1480() { return itemRenderer; }

    /** Runs the task now on the client's thread, else at the start of the next client tick. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) task.run(); else tasks.add(task);
    }

    /** Queues the task for the client's next tick, even from its own thread. */
    public void method_18858(Runnable task) { tasks.add(task); }

    public void runTasks() {
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
    }

    /** Closes the open screen and opens this one (null: back to the game), sized to the window. */
    public void method_1507(class_437 screen) {
        class_437 old = field_1755;
        field_1755 = screen;
        String who = field_1724 == null ? "client" : field_1724.method_7334().getName();
        if (screen != null) {
            screen.init(this, window.method_4486(), window.method_4502());
            host.Host.print("[screen " + who + "] " + screen.getClass().getSimpleName() + " '" + screen.title().getString() + "'");
        } else if (old != null) {
            host.Host.print("[screen " + who + "] closed");
        }
    }
}
