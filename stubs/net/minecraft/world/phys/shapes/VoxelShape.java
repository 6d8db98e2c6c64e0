// Stand-in for the host: a block's collision shape as boxes inside its unit cube.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public record VoxelShape(List<AABB> boxes) {
    public static final VoxelShape EMPTY = new VoxelShape(List.of());
    public static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));
    public static final VoxelShape BOTTOM_HALF = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 0.5, 1)));
    /** A stair: the bottom half and a step over its northern half. */
    public static final VoxelShape STAIRS = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 0.5, 1), new AABB(0, 0.5, 0, 1, 1, 0.5)));

    public boolean m_83281_() {
        return boxes.isEmpty();
    }

    public double m_83297_(Direction.Axis axis) {
        return boxes.stream().mapToDouble(box -> axis == Direction.Axis.X ? box.f_82291_ : axis == Direction.Axis.Y ? box.f_82292_ : box.f_82293_)
                .max().orElse(0);
    }

    /** Whether one box covers the whole face on that side. */
    public boolean fullFace(Direction side) {
        return boxes.stream().anyMatch(b -> (side.x == 0 ? b.f_82288_ <= 0 && b.f_82291_ >= 1 : side.x > 0 ? b.f_82291_ >= 1 : b.f_82288_ <= 0)
                && (side.y == 0 ? b.f_82289_ <= 0 && b.f_82292_ >= 1 : side.y > 0 ? b.f_82292_ >= 1 : b.f_82289_ <= 0)
                && (side.z == 0 ? b.f_82290_ <= 0 && b.f_82293_ >= 1 : side.z > 0 ? b.f_82293_ >= 1 : b.f_82290_ <= 0));
    }
}
