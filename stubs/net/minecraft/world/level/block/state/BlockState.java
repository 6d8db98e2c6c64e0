// Stand-in for the host: a block's state.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block m_60734_() {
        return block;
    }

    public boolean m_60713_(Block other) {
        return block == other;
    }

    public boolean m_204336_(TagKey<Block> tag) {
        return tag.contains(block.id);
    }

    public VoxelShape m_60812_(Level level, BlockPos pos) {
        // Each block has one fixed shape here; Minecraft's shape can change with the state's
        // properties, such as a stair's facing or a slab's half.
        return block.shape;
    }

    public boolean m_60783_(Level level, BlockPos pos, Direction side) {
        return block.shape.fullFace(side);
    }

    public FluidState m_60819_() {
        return block.fluid ? FluidState.FLOWING : FluidState.EMPTY;
    }
}
