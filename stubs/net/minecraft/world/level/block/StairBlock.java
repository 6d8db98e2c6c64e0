// Stand-in for the host: a stair block.
package net.minecraft.world.level.block;

import net.minecraft.world.phys.shapes.VoxelShape;

public class StairBlock extends Block {
    public StairBlock(String id) {
        super(id, VoxelShape.STAIRS, false);
    }
}
