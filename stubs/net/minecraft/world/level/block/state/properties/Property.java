// Stand-in for Minecraft's block state Property: a name and its possible values, the first one the default.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;

public class Property<T> {
    private final String name;
    private final Collection<T> values;

    protected Property(String name, Collection<T> values) {
        this.name = name;
        this.values = values;
    }

    public String getName() {
        return this.name;
    }

    public Collection<T> getPossibleValues() {
        return this.values;
    }
}
