// Stand-in for Minecraft's DefaultedRegistry: ids of registered values, the default id for any other.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class DefaultedRegistry<T> {
    private final ResourceLocation defaultKey;
    private final Map<T, ResourceLocation> keys = new HashMap<>();

    public DefaultedRegistry(ResourceLocation defaultKey) {
        this.defaultKey = defaultKey;
    }

    public <V extends T> V register(String id, V value) {
        // Duplicate ids pass; Minecraft throws on them.
        this.keys.put(value, ResourceLocation.parse(id));
        return value;
    }

    public ResourceLocation getKey(T value) {
        return this.keys.getOrDefault(value, this.defaultKey);
    }
}
