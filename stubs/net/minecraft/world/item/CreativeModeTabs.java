// Stand-in for the host: the creative tabs' keys.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> f_256869_ = key("tools_and_utilities");
    /**
     * The game has more tabs, such as natural and functional blocks.
     */
    public static final List<ResourceKey<CreativeModeTab>> ALL = List.of(key("building_blocks"), key("redstone_blocks"),
            f_256869_, key("combat"), key("food_and_drinks"), key("ingredients"), key("spawn_eggs"));

    private static ResourceKey<CreativeModeTab> key(String id) {
        return ResourceKey.create("creative_mode_tab", ResourceLocation.parse(id));
    }
}
