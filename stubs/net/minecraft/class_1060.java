// Stand-in for Minecraft's TextureManager: prints each texture registered at run time.
package net.minecraft;

public class class_1060 {
    public void method_4616(class_2960 id, class_1043 texture) {
        host.Host.print("[client texture] " + id + " registered (" + texture.image() + ")");
    }
}
