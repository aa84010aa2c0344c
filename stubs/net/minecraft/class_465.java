// Stand-in for Minecraft's HandledScreen: the screen of a menu; draws its background, the slots' items, the title and
// the inventory label; closing it closes the menu on the server.
package net.minecraft;

public abstract class class_465<T extends class_1703> extends class_437 {
    protected final T field_2797;
    protected final class_2561 field_29347 = class_2561.method_43471("container.inventory");
    protected int field_2792 = 176, field_2779 = 166;
    protected int field_2776, field_2800;
    protected int field_25267 = 8, field_25268 = field_2779 - 94, field_25269 = 8, field_25270 = 6;

    public class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.field_2797 = handler;
    }

    public T method_17577() { return field_2797; }

    @Override
    protected void method_25426() {
        field_2776 = (field_22789 - field_2792) / 2;
        field_2800 = (field_22790 - field_2779) / 2;
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        method_2389(context, delta, mouseX, mouseY);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        for (class_1735 slot : field_2797.field_7761) context.method_51427(slot.method_7677(), field_2776 + slot.field_7873, field_2800 + slot.field_7872);
        method_2388(context, mouseX, mouseY);
    }

    protected abstract void method_2389(class_332 context, float delta, int mouseX, int mouseY);

    /** The title and the inventory label, placed from the screen's corner. */
    protected void method_2388(class_332 context, int mouseX, int mouseY) {
        context.method_51433(field_22793, field_22785.getString(), field_2776 + field_25269, field_2800 + field_25270, 0x404040, false);
        context.method_51433(field_22793, field_29347.getString(), field_2776 + field_25267, field_2800 + field_25268, 0x404040, false);
    }

    /** The tooltip of the stack in the slot under the mouse. */
    protected void method_2380(class_332 context, int mouseX, int mouseY) {
        for (class_1735 slot : field_2797.field_7761) {
            int sx = field_2776 + slot.field_7873, sy = field_2800 + slot.field_7872;
            if (slot.method_7681() && mouseX >= sx - 1 && mouseX < sx + 17 && mouseY >= sy - 1 && mouseY < sy + 17) context.method_51446(field_22793, slot.method_7677(), mouseX, mouseY);
        }
    }

    @Override
    public void method_25419() {
        class_310 client = field_22787;
        if (client.field_1724 != null) client.field_1724.method_7346();
        super.method_25419();
    }
}
