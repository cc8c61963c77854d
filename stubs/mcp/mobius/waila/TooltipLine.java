// Stand-in for WTHIT's tooltip line: its components, shown one after another.
package mcp.mobius.waila;

import java.util.ArrayList;
import java.util.List;

import mcp.mobius.waila.api.ITooltipLine;
import mcp.mobius.waila.api.component.PairComponent;

final class TooltipLine implements ITooltipLine {
    private final List<PairComponent> components = new ArrayList<>();

    @Override
    public ITooltipLine with(PairComponent component) {
        this.components.add(component);
        return this;
    }

    @Override
    public String toString() {
        return String.join(" ", this.components.stream().map(PairComponent::toString).toList());
    }
}
