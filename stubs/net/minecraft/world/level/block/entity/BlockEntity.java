// Stand-in for Minecraft's BlockEntity: what a block keeps beside its state.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
