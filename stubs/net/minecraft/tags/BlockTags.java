// Stand-in for the host: the block tags that the mod reads.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockTags {
    public static final TagKey<Block> f_13076_ = new TagKey<>(ResourceLocation.parse("fire"), Set.of("minecraft:fire", "minecraft:soul_fire"));
}
