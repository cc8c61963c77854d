// Stand-in for WTHIT's block accessor: the block at a position of a level.
package mcp.mobius.waila;

import mcp.mobius.waila.api.IBlockAccessor;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

record BlockAccessor(Level level, BlockPos pos) implements IBlockAccessor {
    @Override
    public Block getBlock() {
        return getBlockState().getBlock();
    }

    @Override
    public BlockState getBlockState() {
        return this.level.getBlockState(this.pos);
    }

    @Override
    public Level getLevel() {
        return this.level;
    }

    @Override
    public BlockPos getPosition() {
        return this.pos;
    }
}
