// Stand-in for WTHIT's client host: loads a @WailaPlugin, keeps its body providers per block class and shows the lines for a block looked at.
package mcp.mobius.waila;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mcp.mobius.waila.api.IBlockAccessor;
import mcp.mobius.waila.api.IBlockComponentProvider;
import mcp.mobius.waila.api.IClientRegistrar;
import mcp.mobius.waila.api.IPluginConfig;
import mcp.mobius.waila.api.IWailaClientPlugin;
import mcp.mobius.waila.api.WailaPlugin;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public final class Waila implements IClientRegistrar {
    private final Map<Class<?>, List<IBlockComponentProvider>> bodyProviders = new LinkedHashMap<>();
    /**
     * Providers get a config with no options, whereas WTHIT's IPluginConfig answers option
     * lookups.
     */
    private final IPluginConfig config = new IPluginConfig() {
    };

    public void loadPlugin(Class<? extends IWailaClientPlugin> type) throws ReflectiveOperationException {
        if (!type.isAnnotationPresent(WailaPlugin.class)) {
            throw new IllegalArgumentException(type.getName() + " has no @WailaPlugin");
        }
        type.getDeclaredConstructor().newInstance().register(this);
    }

    @Override
    public <T> void body(IBlockComponentProvider provider, Class<T> clazz) {
        this.bodyProviders.computeIfAbsent(clazz, key -> new ArrayList<>()).add(provider);
    }

    public Map<ResourceLocation, String> lookAt(Level level, BlockPos pos) {
        Tooltip tooltip = new Tooltip();
        IBlockAccessor accessor = new BlockAccessor(level, pos);
        Block block = accessor.getBlock();
        this.bodyProviders.forEach((clazz, providers) -> {
            if (clazz.isInstance(block)) {
                providers.forEach(provider -> provider.appendBody(tooltip, accessor, this.config));
            }
        });
        return tooltip.lines();
    }
}
