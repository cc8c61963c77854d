// Stand-in for WTHIT's PairComponent: a key and its value, shown as "key: value".
package mcp.mobius.waila.api.component;

import net.minecraft.network.chat.Component;

public record PairComponent(Component key, Component value) {
    @Override
    public String toString() {
        return this.key + ": " + this.value;
    }
}
