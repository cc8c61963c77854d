// Stand-in for Minecraft's BuiltInRegistries: the block registry only.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final DefaultedRegistry<Block> BLOCK = new DefaultedRegistry<>(ResourceLocation.parse("minecraft:air"));

    private BuiltInRegistries() {
    }
}
