// Stand-in for the host: events of an explosion.
package net.minecraftforge.event.level;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;

public class ExplosionEvent extends LevelEvent {
    private final Explosion explosion;

    public ExplosionEvent(Level level, Explosion explosion) {
        super(level);
        this.explosion = explosion;
    }

    public Explosion getExplosion() {
        return explosion;
    }

    /** Posted with the entities in reach, which handlers may take out of the list. */
    public static class Detonate extends ExplosionEvent {
        private final List<Entity> affected;

        public Detonate(Level level, Explosion explosion, List<Entity> affected) {
            super(level, explosion);
            this.affected = affected;
        }

        public List<Entity> getAffectedEntities() {
            return affected;
        }
    }
}
