// Stand-in for Minecraft's Block: a full block or one without collision, with its state properties; it drops its own item.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    private final boolean hasCollision;
    private final List<Property<?>> properties;
    private final Item item = new Item(this);

    public Block(boolean hasCollision, Property<?>... properties) {
        this.hasCollision = hasCollision;
        this.properties = List.of(properties);
    }

    public boolean hasCollision() {
        return this.hasCollision;
    }

    public BlockState defaultBlockState() {
        Map<Property<?>, Object> values = new HashMap<>();
        for (Property<?> property : this.properties) {
            values.put(property, property.getPossibleValues().iterator().next());
        }
        return new BlockState(this, values);
    }

    public Item asItem() {
        return this.item;
    }

    /**
     * Ignores the level, entity and tool, unlike Minecraft, where loot tables use them to choose
     * the drops.
     */
    public static List<ItemStack> getDrops(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity, Entity entity, ItemStack tool) {
        return List.of(new ItemStack(state.getBlock().asItem(), 1));
    }
}
