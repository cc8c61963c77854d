// Stand-in for WTHIT's tooltip: its lines by key, each shown as its components' text.
package mcp.mobius.waila;

import java.util.LinkedHashMap;
import java.util.Map;

import mcp.mobius.waila.api.ITooltip;
import mcp.mobius.waila.api.ITooltipLine;
import mcp.mobius.waila.api.component.PairComponent;

import net.minecraft.resources.ResourceLocation;

final class Tooltip implements ITooltip {
    private final Map<ResourceLocation, TooltipLine> lines = new LinkedHashMap<>();

    @Override
    public ITooltipLine setLine(ResourceLocation key) {
        TooltipLine line = new TooltipLine();
        this.lines.put(key, line);
        return line;
    }

    @Override
    public ITooltipLine setLine(ResourceLocation key, PairComponent component) {
        return setLine(key).with(component);
    }

    Map<ResourceLocation, String> lines() {
        Map<ResourceLocation, String> shown = new LinkedHashMap<>();
        this.lines.forEach((key, line) -> shown.put(key, line.toString()));
        return shown;
    }
}
