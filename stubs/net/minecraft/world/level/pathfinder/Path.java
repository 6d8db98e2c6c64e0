// Stand-in for the host: a path of block nodes and how far along it the mob is.
package net.minecraft.world.level.pathfinder;

import java.util.List;

import net.minecraft.core.BlockPos;

public class Path {
    private final List<Node> nodes;
    private final boolean reached;
    private int next;

    public Path(List<Node> nodes, BlockPos target, boolean reached) {
        // The target is dropped here; Minecraft keeps it for the path's target getter.
        this.nodes = nodes;
        this.reached = reached;
    }

    public int m_77398_() {
        return nodes.size();
    }

    public boolean m_77403_() {
        return reached;
    }

    public Node m_77395_() {
        return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1);
    }

    public boolean m_77392_() {
        return next >= nodes.size();
    }

    public BlockPos m_77396_(int index) {
        return nodes.get(index).m_77288_();
    }

    public Node m_77375_(int index) {
        return nodes.get(index);
    }

    public int m_77399_() {
        return next;
    }

    public void m_77374_() {
        next++;
    }
}
