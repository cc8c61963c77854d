// Stand-in for Minecraft's StemBlock: a gourd stem that grows through AGE_7.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class StemBlock extends Block {
    public StemBlock() {
        super(false, BlockStateProperties.AGE_7);
    }
}
