// Stand-in for WTHIT's ITooltip: lines kept by key, a new line replacing the old.
package mcp.mobius.waila.api;

import mcp.mobius.waila.api.component.PairComponent;

import net.minecraft.resources.ResourceLocation;

public interface ITooltip {
    ITooltipLine setLine(ResourceLocation key);

    ITooltipLine setLine(ResourceLocation key, PairComponent component);
}
