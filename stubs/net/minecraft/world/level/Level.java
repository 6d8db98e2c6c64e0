// Stand-in for the host: a world of blocks (flat: stone up to y = 63, air above) and entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Level {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.create("dimension", ResourceLocation.parse("overworld"));
    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    public final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final WorldBorder border = new WorldBorder();
    protected final List<Entity> entities = new ArrayList<>();
    public long gameTime;
    public int nextEntityId = 1;

    public Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public long m_46467_() {
        return gameTime;
    }

    /**
     * Day time is just the game time here; Minecraft keeps the two apart, so setting the time of
     * day does not change the game time.
     */
    public long m_46468_() {
        return gameTime;
    }

    public int m_141937_() {
        return -64;
    }

    public int m_151558_() {
        return 320;
    }

    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : (pos.m_123342_() <= 63 && pos.m_123342_() >= m_141937_() ? Blocks.STONE : Blocks.AIR).m_49966_();
    }

    public void m_7731_(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
    }

    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    public WorldBorder m_6857_() {
        return border;
    }

    public boolean m_46805_(BlockPos pos) {
        return pos.m_123342_() >= m_141937_() && pos.m_123342_() < m_151558_();
    }

    /**
     * Only the world border is checked here; Minecraft's base level allows every position, and its
     * server level also applies spawn protection.
     */
    public boolean m_7966_(Player player, BlockPos pos) {
        return border.m_61937_(pos);
    }

    /** The shapes, placed in the world, of the blocks whose collision meets the box. */
    public List<VoxelShape> m_186434_(Entity entity, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>();
        for (int x = (int) Math.floor(box.f_82288_); x <= (int) Math.floor(box.f_82291_); x++) {
            for (int y = (int) Math.floor(box.f_82289_); y <= (int) Math.floor(box.f_82292_); y++) {
                for (int z = (int) Math.floor(box.f_82290_); z <= (int) Math.floor(box.f_82293_); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    List<AABB> placed = m_8055_(pos).m_60812_(this, pos).boxes().stream().map(b -> b.m_82386_(pos.x(), pos.y(), pos.z())).toList();
                    if (placed.stream().anyMatch(box::m_82381_)) {
                        shapes.add(new VoxelShape(placed));
                    }
                }
            }
        }
        return shapes;
    }

    public List<Entity> entities() {
        return List.copyOf(entities);
    }

    public Entity byId(int id) {
        return entities.stream().filter(entity -> entity.m_19879_() == id).findFirst().orElse(null);
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> predicate) {
        return entities.stream().filter(type::isInstance).map(type::cast)
                .filter(entity -> entity.m_20191_().m_82381_(box) && predicate.test(entity)).toList();
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, entity -> true);
    }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> predicate) {
        return m_6443_(Entity.class, box, entity -> entity != except && predicate.test(entity));
    }
}
