// Stand-in for Brigadier's Message (com.mojang.brigadier), a text shown to users.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
