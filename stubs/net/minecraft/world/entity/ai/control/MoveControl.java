// Stand-in for the host: moves a mob straight toward the wanted position, 0.3 blocks a tick at
// speed 1.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class MoveControl {
    private final Mob mob;
    private Vec3 wanted;
    private double speed;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void m_6849_(double x, double y, double z, double speed) {
        this.wanted = new Vec3(x, y, z);
        this.speed = speed;
    }

    public void m_8126_() {
        if (wanted == null) {
            return;
        }
        Vec3 offset = wanted.m_82546_(mob.m_20182_());
        double step = 0.3 * speed;
        Vec3 next = offset.m_82556_() <= step * step ? wanted : mob.m_20182_().m_82549_(offset.m_82541_().m_82490_(step));
        // Sets the position outright, with no collision, turning or gravity as in the game's move
        // control.
        mob.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
        if (next == wanted) {
            wanted = null;
        }
    }
}
