// Stand-in for Minecraft's AbstractSoundInstance: a sound event, its category, position, volume, pitch and looping.
package net.minecraft;

public abstract class class_1102 implements class_1113 {
    protected final class_3414 sound;
    protected final class_3419 category;
    protected double field_5439, field_5450, field_5449;
    protected float field_5442 = 1.0F, field_5441 = 1.0F;
    protected boolean field_5446, relative;
    protected int field_5451;

    protected class_1102(class_3414 sound, class_3419 category) { this.sound = sound; this.category = category; }

    /** What the sound manager prints of it: the id and category, then where and how loud. */
    public String describe() {
        return sound.id() + " (" + category.name + ")" + (relative ? "" : String.format(" at %.1f %.1f %.1f", field_5439, field_5450, field_5449))
                + String.format(" volume %.2f", field_5442) + (field_5446 ? " looping" : "");
    }
}
