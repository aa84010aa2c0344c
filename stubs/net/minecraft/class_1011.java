// Stand-in for Minecraft's NativeImage: a decoded PNG image.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public final class class_1011 {
    /**
     * A heap image with no close(), unlike Minecraft's native-memory image.
     */
    private final BufferedImage image;

    private class_1011(BufferedImage image) { this.image = image; }

    public static class_1011 method_4309(InputStream in) throws IOException {
        BufferedImage image = ImageIO.read(in);
        if (image == null) throw new IOException("Bad PNG");
        return new class_1011(image);
    }

    @Override public String toString() { return image.getWidth() + "x" + image.getHeight(); }
}
