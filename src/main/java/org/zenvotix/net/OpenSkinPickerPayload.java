package org.zenvotix.net;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** S2C: „otevři REAL skin picker“. Bez dat. */
public record OpenSkinPickerPayload() implements class_8710 {
    /**
     * Client and server must register this same id for the payload to reach its handler.
     */
    public static final class_8710.class_9154<OpenSkinPickerPayload> ID =
            new class_8710.class_9154(class_2960.method_60655("zenvotix", "open_skin_picker"));

    // Prázdný payload – stačí vzít „unit“ a nic nepsat/číst.
    public static final class_9139<class_9129, OpenSkinPickerPayload> CODEC =
            class_9139.method_56431(new OpenSkinPickerPayload());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
