/*
 * Registers one client-side WTHIT tooltip body provider for Undergarden underbean bushes and for
 * every stem and attached-stem block class; the provider itself filters those classes down to the
 * undergarden namespace.
 */
package miau.pack.core.wthit;

import mcp.mobius.waila.api.IClientRegistrar;
import mcp.mobius.waila.api.IPluginInfo;
import mcp.mobius.waila.api.IWailaClientPlugin;
import mcp.mobius.waila.api.WailaPlugin;

import net.minecraft.world.level.block.AttachedStemBlock;
import net.minecraft.world.level.block.StemBlock;

import quek.undergarden.block.UnderbeanBushBlock;

@WailaPlugin(id = "miau_pack_core:undergarden", required = {}, side = IPluginInfo.Side.CLIENT)
public final class MiauPackCoreWthitPlugin implements IWailaClientPlugin {
	@Override
	public void register(IClientRegistrar registrar) {
		// The same singleton handles all three classes, so the per-block branching lives in its
		// appendBody.
		registrar.body(UndergardenPlantProvider.INSTANCE, UnderbeanBushBlock.class);
		registrar.body(UndergardenPlantProvider.INSTANCE, StemBlock.class);
		registrar.body(UndergardenPlantProvider.INSTANCE, AttachedStemBlock.class);
	}
}
