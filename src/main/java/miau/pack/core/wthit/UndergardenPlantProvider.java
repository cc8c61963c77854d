/*
 * Fills the tooltip body of Undergarden plants with a growth percentage and whether the plant can
 * grow right now. appendBody first drops any block outside the undergarden registry namespace,
 * then picks a branch by block class. Each branch turns the block-state age into a 0–1 fraction
 * for addMaturityTooltip and passes a not-yet-mature flag to addGrowableTooltip.
 */
package miau.pack.core.wthit;

import java.util.Collection;
import java.util.Collections;
import java.util.Locale;

import mcp.mobius.waila.api.IBlockAccessor;
import mcp.mobius.waila.api.IBlockComponentProvider;
import mcp.mobius.waila.api.IPluginConfig;
import mcp.mobius.waila.api.ITooltip;
import mcp.mobius.waila.api.ITooltipLine;
import mcp.mobius.waila.api.component.PairComponent;
import mcp.mobius.waila.plugin.vanilla.config.Options;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.AttachedStemBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import quek.undergarden.block.UnderbeanBushBlock;

public enum UndergardenPlantProvider implements IBlockComponentProvider {
	INSTANCE;

	@Override
	public void appendBody(ITooltip tooltip, IBlockAccessor accessor, IPluginConfig config) {
		Block block = accessor.getBlock();
		if (!isUndergardenBlock(block)) {
			return;
		}

		if (block instanceof UnderbeanBushBlock) {
			int age = accessor.getBlockState().getValue(UnderbeanBushBlock.AGE);
			// The maximum comes from the property's own value set rather than a fixed number, so
			// the fraction follows however many ages the bush defines.
			int maxAge = maxValue(UnderbeanBushBlock.AGE.getPossibleValues());
			addMaturityTooltip(tooltip, age / (float) maxAge);
			addGrowableTooltip(tooltip, accessor, age < maxAge);
			return;
		}

		if (block instanceof StemBlock) {
			int age = accessor.getBlockState().getValue(BlockStateProperties.AGE_7);
			// Stems use the 0–7 age, so age 3 gives 3/7 ≈ 0.43, which is shown as "43%".
			addMaturityTooltip(tooltip, age / 7.0F);
			addGrowableTooltip(tooltip, accessor, age < 7);
			return;
		}

		// Only the gloomgourd attached stem is reported, and always as fully mature. It gets no
		// growable line, and other attached stems get no lines at all.
		if (block instanceof AttachedStemBlock && isBlockId(block, "undergarden:gloomgourd_stem_attached")) {
			addMaturityTooltip(tooltip, 1.0F);
		}
	}

	private static void addMaturityTooltip(ITooltip tooltip, float progress) {
		ITooltipLine line = tooltip.setLine(Options.PLANT_CROP_PROGRESS);
		float value = progress * 100.0F;
		// At exactly 100 the label switches from a percentage to the mature text; a stem at age 7
		// gives 7/7 × 100 = 100.
		if (value < 100.0F) {
			line.with(new PairComponent(tl("crop_growth"), Component.literal(String.format(Locale.ROOT, "%.0f%%", value))));
		} else {
			line.with(new PairComponent(tl("crop_growth"), tl("crop_mature")));
		}
	}

	private static void addGrowableTooltip(ITooltip tooltip, IBlockAccessor accessor, boolean growable) {
		// Growth needs a raw light level of at least 9 at the plant
		boolean hasLight = accessor.getLevel().getRawBrightness(accessor.getPosition(), 0) >= 9;
		// A plant already at its maximum age reads false however bright it is.
		boolean canGrow = growable && hasLight;
		tooltip.setLine(Options.PLANT_CROP_GROWABLE, new PairComponent(tl("crop_growable"), tl(canGrow ? "true" : "false")));
	}

	private static Component tl(String key) {
		return Component.translatable("tooltip.waila." + key);
	}

	private static boolean isUndergardenBlock(Block block) {
		return "undergarden".equals(BuiltInRegistries.BLOCK.getKey(block).getNamespace());
	}

	private static boolean isBlockId(Block block, String id) {
		return id.equals(BuiltInRegistries.BLOCK.getKey(block).toString());
	}

	private static int maxValue(Collection<Integer> values) {
		return Collections.max(values);
	}

}
