// Stand-in for Minecraft's WorldBorder (centre 0 0, the vanilla default size).
package net.minecraft;

public class class_2784 {
    /**
     * Fixed here; the game's border can move and resize.
     */
    private double centerX, centerZ, size = 59999968;

    public double method_11964() { return centerX; }
    public double method_11980() { return centerZ; }
    public double method_11965() { return size; }

    public boolean method_11952(class_2338 pos) {
        double r = size / 2;
        return pos.method_10263() >= centerX - r && pos.method_10263() < centerX + r && pos.method_10260() >= centerZ - r && pos.method_10260() < centerZ + r;
    }
}
