// Stand-in for the host: paths run straight from the mob's block to the target, and the mob
// follows their nodes through its move control.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

public class PathNavigation {
    private final Mob mob;
    private Path path;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public Path m_7864_(BlockPos target, int accuracy) {
        BlockPos from = mob.m_20183_();
        // A straight line that ignores blocks and the accuracy argument, always marked as
        // reaching; the game searches for a walkable path and can return null.
        int steps = Math.max(Math.abs(target.x() - from.x()), Math.max(Math.abs(target.y() - from.y()), Math.abs(target.z() - from.z())));
        List<Node> nodes = new ArrayList<>();
        for (int i = 0; i <= steps; i++) {
            double t = steps == 0 ? 0 : (double) i / steps;
            nodes.add(new Node((int) Math.round(from.x() + (target.x() - from.x()) * t), (int) Math.round(from.y() + (target.y() - from.y()) * t),
                    (int) Math.round(from.z() + (target.z() - from.z()) * t)));
        }
        return new Path(nodes, target, true);
    }

    public boolean m_26536_(Path path, double speed) {
        this.path = path == null || path.m_77398_() == 0 ? null : path;
        this.speed = speed;
        return this.path != null;
    }

    public void m_26517_(double speed) {
        this.speed = speed;
    }

    public Path m_26570_() {
        return path;
    }

    public boolean m_26571_() {
        return path == null || path.m_77392_();
    }

    public void m_26573_() {
        path = null;
    }

    /** A node counts as passed once the mob stands within half a block of its centre. */
    public void m_7638_() {
        while (!m_26571_()) {
            BlockPos node = path.m_77396_(path.m_77399_());
            double dx = node.x() + 0.5 - mob.m_20185_(), dz = node.z() + 0.5 - mob.m_20189_();
            if (dx * dx + dz * dz >= 0.25 || Math.abs(node.y() - mob.m_20186_()) >= 1) {
                mob.m_21566_().m_6849_(node.x() + 0.5, node.y(), node.z() + 0.5, speed);
                return;
            }
            path.m_77374_();
        }
    }
}
