/*
 * Checks the tooltip lines that MiauPackCoreWthitPlugin adds for plants. Each check loads the
 * plugin into a new Waila host and looks at one block placed at the origin of a fresh Level with a
 * chosen light. The lines come back by key as text, and translatable text shows as its key.
 * Underbean bushes and gloomgourd stems get a progress line and a growable line, an attached stem
 * gets only progress, and a vanilla stem gets nothing.
 */
package miau.pack.core.wthit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import mcp.mobius.waila.Waila;
import mcp.mobius.waila.plugin.vanilla.config.Options;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AttachedStemBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.junit.jupiter.api.Test;

import quek.undergarden.block.UnderbeanBushBlock;

final class UndergardenPlantProviderTest {
	private static final Block BUSH = BuiltInRegistries.BLOCK.register("undergarden:underbean_bush", new UnderbeanBushBlock());
	private static final Block GLOOMGOURD_STEM = BuiltInRegistries.BLOCK.register("undergarden:gloomgourd_stem", new StemBlock());
	private static final Block ATTACHED_STEM = BuiltInRegistries.BLOCK.register("undergarden:gloomgourd_stem_attached", new AttachedStemBlock());
	private static final Block PUMPKIN_STEM = BuiltInRegistries.BLOCK.register("minecraft:pumpkin_stem", new StemBlock());
	private static final BlockPos POS = new BlockPos(0, 0, 0);
	private static final String GROWTH = "tooltip.waila.crop_growth: ";
	/**
	 * A PairComponent prints as key: value, so each line reads as its label key, a colon and the
	 * value; the growable value is itself a key, which is why this prefix ends in tooltip.waila.
	 * and then true or false follows.
	 */
	private static final String GROWABLE = "tooltip.waila.crop_growable: tooltip.waila.";

	/**
	 * A new host and Level for every look means that no provider list, block or light carries over
	 * between asserts.
	 */
	private static Map<ResourceLocation, String> lookAt(BlockState state, int light) throws ReflectiveOperationException {
		Waila waila = new Waila();
		waila.loadPlugin(MiauPackCoreWthitPlugin.class);
		Level level = new Level(true);
		level.setLight(light);
		level.setBlockAndUpdate(POS, state);
		return waila.lookAt(level, POS);
	}

	private static Map<ResourceLocation, String> lines(String growth, String growable) {
		return Map.of(Options.PLANT_CROP_PROGRESS, GROWTH + growth, Options.PLANT_CROP_GROWABLE, GROWABLE + growable);
	}

	@Test
	void bushShowsGrowthAndGrowable() throws ReflectiveOperationException {
		// 33% at age 1 and mature at age 3 fit an age that runs from 0 to 3, since 1 / 3 is about
		// 33%.
		assertEquals(lines("33%", "true"), lookAt(BUSH.defaultBlockState().setValue(UnderbeanBushBlock.AGE, 1), 12));
		assertEquals(lines("tooltip.waila.crop_mature", "false"), lookAt(BUSH.defaultBlockState().setValue(UnderbeanBushBlock.AGE, 3), 12));
	}

	@Test
	void bushIsNotGrowableBelowLightNine() throws ReflectiveOperationException {
		assertEquals(lines("33%", "false"), lookAt(BUSH.defaultBlockState().setValue(UnderbeanBushBlock.AGE, 1), 8));
	}

	@Test
	void stemsShowTheirAge() throws ReflectiveOperationException {
		// 3 / 7 is about 42.86 and shows as 43%, so the percentage is rounded rather than cut
		// down.
		assertEquals(lines("43%", "true"), lookAt(GLOOMGOURD_STEM.defaultBlockState().setValue(BlockStateProperties.AGE_7, 3), 12));
		assertEquals(lines("tooltip.waila.crop_mature", "false"), lookAt(GLOOMGOURD_STEM.defaultBlockState().setValue(BlockStateProperties.AGE_7, 7), 12));
		assertEquals(Map.of(Options.PLANT_CROP_PROGRESS, GROWTH + "tooltip.waila.crop_mature"), lookAt(ATTACHED_STEM.defaultBlockState(), 12));
	}

	@Test
	void otherNamespacesGetNoLine() throws ReflectiveOperationException {
		// The pumpkin stem is the same StemBlock class with the same age and differs only in its
		// id, so lines depend on the block's namespace.
		assertEquals(Map.of(), lookAt(PUMPKIN_STEM.defaultBlockState().setValue(BlockStateProperties.AGE_7, 3), 12));
	}
}
