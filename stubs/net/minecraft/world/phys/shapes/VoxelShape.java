// Stand-in for Minecraft's VoxelShape: a block's collision, either a full block or none.
package net.minecraft.world.phys.shapes;

public record VoxelShape(boolean isEmpty) {
}
