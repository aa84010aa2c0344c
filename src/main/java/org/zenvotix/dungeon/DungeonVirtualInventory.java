/*
 * Fixed-size inventory whose slots always hold the empty stack. Removal calls return the empty
 * stack, slot writes are ignored and every player passes the use check. It can back a container
 * view without storing or handing out items.
 */
package org.zenvotix.dungeon;

import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1799;

/**
 * Dummy inventář.
 * Nic se z něj nevyjímá ani se do něj neukládá.
 */
public class DungeonVirtualInventory implements class_1263 {

    private final class_1799[] stacks;

    public DungeonVirtualInventory(int size) {
        stacks = new class_1799[size];
        for (int i = 0; i < size; i++) {
            stacks[i] = class_1799.field_8037;
        }
    }

    @Override
    public int method_5439() {
        return stacks.length;
    }

    @Override
    public boolean method_5442() {
        for (class_1799 s : stacks) {
            if (!s.method_7960()) return false;
        }
        return true;
    }

    @Override
    public class_1799 method_5438(int slot) {
        // Out-of-range slots, negative ones included, return the empty stack instead of throwing.
        if (slot >= 0 && slot < stacks.length) {
            return stacks[slot];
        }
        return class_1799.field_8037;
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        // nic se nevyjímá
        return class_1799.field_8037;
    }

    @Override
    public class_1799 method_5441(int slot) {
        return class_1799.field_8037;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        // ignoruje se
    }

    @Override
    public void method_5431() {
        // nic
    }

    @Override
    public boolean method_5443(class_1657 player) {
        return true;
    }

    @Override
    public void method_5448() {
        // Refills every slot with the empty stack. Since no other method writes the array, it
        // already holds only that.
        for (int i = 0; i < stacks.length; i++) {
            stacks[i] = class_1799.field_8037;
        }
    }
}
