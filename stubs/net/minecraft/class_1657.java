// Stand-in for Minecraft's PlayerEntity: profile, inventory, ender chest, open menu, sneaking.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;

public abstract class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661(this);
    private final class_1730 enderChest = new class_1730();
    public final class_1723 field_7498 = new class_1723(inventory);
    public class_1703 field_7512 = field_7498;
    private final class_1656 abilities = new class_1656();
    private final class_1796 cooldowns = new class_1796(() -> method_5682() == null ? 0 : method_5682().method_3780());
    private int foodLevel = 20;
    private boolean sneaking;
    private int nextSyncId;

    protected class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.PLAYER, world);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    public GameProfile method_7334() { return profile; }
    public class_1656 method_31549() { return abilities; }
    public class_1796 method_7357() { return cooldowns; }

    /** Eats food: hunger filled, one item used up unless in creative. */
    public void eat(class_1799 stack, class_4174 food) {
        int before = foodLevel;
        // Only hunger rises, capped at 20, where the game's food also adds saturation.
        foodLevel = Math.min(20, foodLevel + food.nutrition());
        host.Host.print("[eat " + profile.getName() + "] " + class_7923.field_41178.method_10221(stack.method_7909()) + " food " + before + " -> " + foodLevel);
        if (!abilities.field_7477) stack.method_7934(1);
    }

    public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) {
        host.Host.print("[sound " + profile.getName() + "] " + sound.id() + " (" + category.name + ")");
    }

    /** Whether the player may start eating: hungry, or a food that can always be eaten. */
    public boolean method_7332(boolean ignoreHunger) { return ignoreHunger || foodLevel < 20; }

    public int foodLevel() { return foodLevel; }
    public void setFoodLevel(int level) { foodLevel = level; }

    /** Drops a stack at the player's feet. */
    public Object method_7328(class_1799 stack, boolean throwRandomly) {
        host.Host.print("[drop " + profile.getName() + "] " + stack);
        // Nothing is spawned and null comes back, where the game spawns an item entity and returns
        // it.
        return null;
    }
    public class_1661 method_31548() { return inventory; }
    public class_1730 method_7274() { return enderChest; }
    /**
     * Fixed at standing height even while sneaking, unlike the game, which lowers the eyes when
     * crouched.
     */
    @Override public double eyeHeight() { return 1.62; }
    public boolean method_5715() { return sneaking; }
    public void method_5660(boolean sneaking) { this.sneaking = sneaking; }

    @Override public class_2561 method_5477() { return class_2561.method_43470(profile.getName()); }

    @Override
    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? inventory.method_7391() : inventory.field_7544.get(0);
    }

    public void method_6122(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) inventory.field_7547.set(inventory.field_7545, stack); else inventory.field_7544.set(0, stack);
    }

    public abstract void method_7353(class_2561 message, boolean overlay);

    public OptionalInt method_17355(class_3908 factory) {
        if (factory == null) return OptionalInt.empty();
        if (field_7512 != field_7498) method_7346();
        nextSyncId = nextSyncId % 100 + 1;
        class_1703 handler = factory.createMenu(nextSyncId, inventory, this);
        if (handler == null) return OptionalInt.empty();
        field_7512 = handler;
        host.Host.print("[menu " + profile.getName() + "] opened '" + factory.method_5476().getString() + "' (" + handler.method_17358() + ", " + handler.field_7761.size() + " slots)");
        host.Client.menuOpened(this, handler, factory.method_5476());
        return OptionalInt.of(nextSyncId);
    }

    public void method_7346() {
        if (field_7512 == field_7498) return;
        class_1703 h = field_7512;
        field_7512 = field_7498;
        h.method_7595(this);
        host.Host.print("[menu " + profile.getName() + "] closed");
        host.Client.menuClosed(h);
    }
}
