// Stand-in for Minecraft's Container: slots of item stacks.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    default boolean canTakeItem(Container target, int slot, ItemStack stack) {
        return true;
    }
}
