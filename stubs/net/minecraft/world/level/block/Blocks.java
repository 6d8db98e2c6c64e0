// Stand-in for the host: the blocks that the mod and the example host name, by id.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.phys.shapes.VoxelShape;

public class Blocks {
    public static final Map<String, Block> BY_ID = new LinkedHashMap<>();
    public static final Block AIR = add(new Block("air", VoxelShape.EMPTY, false));
    public static final Block STONE = add(new Block("stone", VoxelShape.BLOCK, false));
    public static final Block f_50680_ = add(new Block("bell", VoxelShape.BLOCK, false));
    public static final Block SMOOTH_STONE_SLAB = add(new SlabBlock("smooth_stone_slab"));
    public static final Block OAK_STAIRS = add(new StairBlock("oak_stairs"));
    public static final Block f_49991_ = add(new Block("lava", VoxelShape.EMPTY, true));
    /**
     * A full cube here; Minecraft's cactus collision box is inset by 1/16 on the sides and top.
     */
    public static final Block f_50128_ = add(new Block("cactus", VoxelShape.BLOCK, false));
    public static final Block f_50450_ = add(new Block("magma_block", VoxelShape.BLOCK, false));
    /**
     * Half a block high here; Minecraft's campfire shape is 7/16 high.
     */
    public static final Block f_50683_ = add(new Block("campfire", VoxelShape.BOTTOM_HALF, false));
    public static final Block f_50684_ = add(new Block("soul_campfire", VoxelShape.BOTTOM_HALF, false));
    public static final Block f_50070_ = add(new Block("wither_rose", VoxelShape.EMPTY, false));
    public static final Block f_50685_ = add(new Block("sweet_berry_bush", VoxelShape.EMPTY, false));
    public static final Block f_152499_ = add(new Block("powder_snow", VoxelShape.EMPTY, false));
    public static final Block FIRE = add(new Block("fire", VoxelShape.EMPTY, false));

    private static Block add(Block block) {
        BY_ID.put(block.id.toString(), block);
        return block;
    }
}
