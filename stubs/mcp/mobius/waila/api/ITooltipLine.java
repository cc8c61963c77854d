// Stand-in for WTHIT's ITooltipLine: one line of a tooltip.
package mcp.mobius.waila.api;

import mcp.mobius.waila.api.component.PairComponent;

public interface ITooltipLine {
    ITooltipLine with(PairComponent component);
}
