// Stand-in for Minecraft's VertexConsumerProvider: records what is drawn into it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_4597 {
    private final List<String> drawn = new ArrayList<>();

    public List<String> drawn() { return drawn; }
}
