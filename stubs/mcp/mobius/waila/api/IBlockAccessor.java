// Stand-in for WTHIT's IBlockAccessor: the block looked at.
package mcp.mobius.waila.api;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public interface IBlockAccessor {
    Block getBlock();

    BlockState getBlockState();

    Level getLevel();

    BlockPos getPosition();
}
