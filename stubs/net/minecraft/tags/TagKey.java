// Stand-in for the host: a tag, here holding the ids of its members.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceLocation location, Set<String> members) {
    public boolean contains(ResourceLocation id) {
        return id != null && members.contains(id.toString());
    }
}
