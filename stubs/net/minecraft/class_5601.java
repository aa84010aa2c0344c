// Stand-in for Minecraft's EntityModelLayer: a model layer and the parts its root holds.
package net.minecraft;

import java.util.List;

public record class_5601(class_2960 id, String name, List<String> parts) {}
