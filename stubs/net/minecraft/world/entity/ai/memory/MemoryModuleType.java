// Stand-in for the host: the brain memories that the mod reads and clears.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.core.GlobalPos;
import net.minecraft.world.level.pathfinder.Path;

public class MemoryModuleType<U> {
    public static final MemoryModuleType<GlobalPos> f_26359_ = new MemoryModuleType<>();
    public static final MemoryModuleType<Object> f_26370_ = new MemoryModuleType<>();
    public static final MemoryModuleType<Path> f_26377_ = new MemoryModuleType<>();
}
