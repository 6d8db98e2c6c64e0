// Stand-in for the host: a mob whose goals, navigation and move control run each tick.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    private final MoveControl moveControl = new MoveControl(this);
    private final PathNavigation navigation = new PathNavigation(this);
    private final Brain<?> brain = new Brain<>();
    private boolean noAi;

    public Mob(EntityType<?> type, Level level) {
        super(type, level);
    }

    public Brain<?> m_6274_() {
        return brain;
    }

    public MoveControl m_21566_() {
        return moveControl;
    }

    public PathNavigation m_21573_() {
        return navigation;
    }

    public boolean m_21525_() {
        return noAi;
    }

    public void m_21557_(boolean noAi) {
        this.noAi = noAi;
    }

    @Override
    public void m_8107_() {
        // Runs no target selector, look or jump control here, unlike the game's server AI step.
        if (m_6084_() && !noAi) {
            f_21345_.m_25373_();
            navigation.m_7638_();
            moveControl.m_8126_();
        }
    }
}
