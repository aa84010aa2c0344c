// Stand-in for Minecraft's FeatureSet.
package net.minecraft;

public final class class_7699 {}
