// Stand-in for Minecraft's FluidState: the world of these stand-ins holds no fluids.
package net.minecraft.world.level.material;

public record FluidState(boolean isEmpty) {
}
