// Stand-in for Minecraft's NativeImageBackedTexture: a texture made from an image in memory.
package net.minecraft;

public record class_1043(class_1011 image) {}
