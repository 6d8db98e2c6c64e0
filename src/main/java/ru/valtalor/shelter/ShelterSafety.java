/*
 * Decides whether a block position can hold a standing villager. walkable checks level limits,
 * fluid-free and non-dangerous blocks from below the feet to head height, a supporting floor and
 * an empty body-sized box; safe adds an optional roof requirement on top. floorY gives the height
 * at which that body box starts.
 */
package ru.valtalor.shelter;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class ShelterSafety {
    private ShelterSafety() {
    }

    public static boolean safe(ServerLevel level, BlockPos feet) {
        if (!walkable(level, feet)) {
            return false;
        }
        if (!ShelterConfig.REQUIRE_ROOF.get()) {
            return true;
        }
        // Крышей считается любой блок с коллизией от 2 до 8 блоков над ногами.
        for (int y = 2; y <= 8 && feet.m_123342_() + y < level.m_151558_(); y++) {
            BlockPos above = feet.m_6630_(y);
            if (!level.m_8055_(above).m_60812_(level, above).m_83281_()) {
                return true;
            }
        }
        return false;
    }

    public static double floorY(ServerLevel level, BlockPos feet) {
        BlockPos below = feet.m_7495_();
        var shape = level.m_8055_(below).m_60812_(level, below);
        if (shape.m_83281_()) {
            return feet.m_123342_();
        }
        // A floor shape whose top is at 0.5, under feet at y 65, gives 64.5; an empty shape leaves
        // the feet height unchanged.
        return feet.m_123342_() - 1 + shape.m_83297_(Direction.Axis.Y);
    }

    public static boolean walkable(ServerLevel level, BlockPos feet) {
        // Feet must be above the bottom limit, with at least three blocks left below the top, and
        // must pass both level checks on the position.
        if (feet.m_123342_() <= level.m_141937_() || feet.m_123342_() + 2 >= level.m_151558_() || !level.m_6857_().m_61937_(feet) || !level.m_46805_(feet)) {
            return false;
        }
        for (int y = -1; y <= 1; y++) {
            BlockPos at = feet.m_7918_(0, y, 0);
            if (!level.m_6425_(at).m_76178_() || dangerous(level.m_8055_(at))) {
                return false;
            }
        }
        BlockState floor = level.m_8055_(feet.m_7495_());
        // Stairs and slabs pass even without a sturdy top face.
        if (!floor.m_60783_(level, feet.m_7495_(), Direction.UP)
                && !(floor.m_60734_() instanceof StairBlock)
                && !(floor.m_60734_() instanceof SlabBlock)) {
            return false;
        }
        double floorY = floorY(level, feet);
        // The box is 0.598 wide, centred in the block, and 1.94 tall from just above the floor.
        // With floorY 64.5 it covers y 64.51 to 66.45, and any collision shape inside it rejects
        // the spot.
        AABB body = new AABB(feet.m_123341_() + 0.201, floorY + 0.01,
                feet.m_123343_() + 0.201, feet.m_123341_() + 0.799,
                floorY + 1.95, feet.m_123343_() + 0.799);
        for (VoxelShape voxel : level.m_186434_(null, body)) {
            return false;
        }
        return true;
    }

    private static boolean dangerous(BlockState state) {
        return state.m_204336_(BlockTags.f_13076_)
                || state.m_60713_(Blocks.f_49991_)
                || state.m_60713_(Blocks.f_50128_)
                || state.m_60713_(Blocks.f_50450_)
                || state.m_60713_(Blocks.f_50683_)
                || state.m_60713_(Blocks.f_50684_)
                || state.m_60713_(Blocks.f_50070_)
                || state.m_60713_(Blocks.f_50685_)
                || state.m_60713_(Blocks.f_152499_);
    }
}
