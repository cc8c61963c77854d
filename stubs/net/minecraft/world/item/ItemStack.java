// Stand-in for Minecraft's ItemStack: a count of an item with its data components, at most 64.
package net.minecraft.world.item;

import java.util.Map;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    private static final int MAX_STACK_SIZE = 64;

    private final Item item;
    private final Map<String, String> components;
    private int count;

    public ItemStack(Item item, int count) {
        this(item, count, Map.of());
    }

    public ItemStack(Item item, int count, Map<String, String> components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public boolean isEmpty() {
        return this.item == null || this.count <= 0;
    }

    public ItemStack copy() {
        return new ItemStack(this.item, this.count, this.components);
    }

    public Item getItem() {
        return this.item;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        this.count += amount;
    }

    public void shrink(int amount) {
        this.count -= amount;
    }

    /**
     * Fixed at 64 for every item, unlike Minecraft, where the limit comes from the item, such as 1
     * or 16.
     */
    public int getMaxStackSize() {
        return MAX_STACK_SIZE;
    }

    public static boolean isSameItem(ItemStack first, ItemStack second) {
        return first.item == second.item;
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        return isSameItem(first, second) && first.components.equals(second.components);
    }

    @Override
    public String toString() {
        return this.count + " " + this.item + (this.components.isEmpty() ? "" : " " + this.components);
    }
}
