/*
 * Declares an item with no behaviour of its own, limited to one per stack.
 */
package org.zenvotix.item;

import net.minecraft.class_1792;

/**
 * FrozenPendantItem – žádné funkce, jen placeholder.
 */
public class FrozenPendantItem extends class_1792 {

    public FrozenPendantItem(class_1792.class_1793 props) {
        super(props.method_7889(1));
    }
}
