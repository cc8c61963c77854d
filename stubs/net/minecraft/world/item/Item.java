// Stand-in for Minecraft's Item: the item of a block, named by the block's id.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;

public final class Item {
    private final Block block;

    public Item(Block block) {
        this.block = block;
    }

    @Override
    public String toString() {
        return BuiltInRegistries.BLOCK.getKey(this.block).toString();
    }
}
