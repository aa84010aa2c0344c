// Stand-in for Minecraft's BucketItem (the stand-in registers no item of it).
package net.minecraft;

public class class_1755 extends class_1792 {
    public class_1755(class_1792.class_1793 settings) { super(settings); }
}
