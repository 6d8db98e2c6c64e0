// Stand-in for the host: a bottom slab.
package net.minecraft.world.level.block;

import net.minecraft.world.phys.shapes.VoxelShape;

public class SlabBlock extends Block {
    public SlabBlock(String id) {
        super(id, VoxelShape.BOTTOM_HALF, false);
    }
}
