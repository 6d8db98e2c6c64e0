// Stand-in for the host: a block with its id, collision shape and fluid, and its one state.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    public final ResourceLocation id;
    public final VoxelShape shape;
    public final boolean fluid;
    private final BlockState state = new BlockState(this);

    public Block(String id, VoxelShape shape, boolean fluid) {
        this.id = ResourceLocation.parse(id);
        this.shape = shape;
        this.fluid = fluid;
    }

    public BlockState m_49966_() {
        return state;
    }
}
