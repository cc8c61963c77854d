// Stand-in for Minecraft's AttachedStemBlock: a grown stem bent to its fruit; no StemBlock.
package net.minecraft.world.level.block;

public class AttachedStemBlock extends Block {
    /**
     * No FACING property, unlike Minecraft's.
     */
    public AttachedStemBlock() {
        super(false);
    }
}
