// Stand-in for Minecraft's Level: blocks and block entities by position, and one raw light level that the host sets.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Level {
    private static final BlockState AIR = new Block(false).defaultBlockState();

    public final boolean isClientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private int light;

    public Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public BlockState getBlockState(BlockPos pos) {
        return this.blocks.getOrDefault(pos, AIR);
    }

    /**
     * Sends no neighbour updates, unlike Minecraft.
     */
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        this.blocks.put(pos, state);
        return true;
    }

    /**
     * Ignores dropBlock and spawns no items, unlike Minecraft, which drops the block's loot when
     * dropBlock is true.
     */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity, int recursionLeft) {
        this.blockEntities.remove(pos);
        return this.blocks.remove(pos) != null;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return this.blockEntities.get(pos);
    }

    public void setBlockEntity(BlockPos pos, BlockEntity blockEntity) {
        this.blockEntities.put(pos, blockEntity);
    }

    public void setLight(int light) {
        this.light = light;
    }

    public int getRawBrightness(BlockPos pos, int darkening) {
        return Math.max(0, this.light - darkening);
    }
}
