// Stand-in for Minecraft's WeightedSoundSet: the sounds.json entry of a sound id.
package net.minecraft;

import com.google.gson.JsonObject;

public record class_1146(class_2960 id, JsonObject entry) {}
