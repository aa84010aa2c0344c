// Stand-in for Minecraft's PositionedSoundInstance: a sound played once, at a place or (master) everywhere.
package net.minecraft;

public class class_1109 extends class_1102 {
    public class_1109(class_3414 sound, class_3419 category, float volume, float pitch, double x, double y, double z) {
        super(sound, category);
        field_5442 = volume; field_5441 = pitch;
        field_5439 = x; field_5450 = y; field_5449 = z;
    }

    public static class_1109 method_47978(class_6880<class_3414> sound, float pitch) {
        class_1109 s = new class_1109(sound.comp_349(), class_3419.field_15250, 0.25F, pitch, 0, 0, 0);
        s.relative = true;
        return s;
    }
}
