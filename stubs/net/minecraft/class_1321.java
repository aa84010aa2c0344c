// Stand-in for Minecraft's TameableEntity: a mob with an owner.
package net.minecraft;

import java.util.UUID;

public class class_1321 extends class_1314 {
    private UUID owner;

    protected class_1321(class_1299<? extends class_1321> type, class_1937 world) { super(type, world); }

    public UUID method_6139() { return owner; }
    public void method_6174(UUID owner) { this.owner = owner; }
}
