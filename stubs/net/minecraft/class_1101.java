// Stand-in for Minecraft's MovingSoundInstance: a sound the sound manager ticks while it plays.
package net.minecraft;

public abstract class class_1101 extends class_1102 {
    protected class_1101(class_3414 sound, class_3419 category, class_5819 random) { super(sound, category); }

    public abstract void method_16896();
}
