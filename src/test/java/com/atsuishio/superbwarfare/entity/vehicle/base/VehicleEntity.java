/*
 * Bare entity subclass that tests place in the level as a vehicle-typed damage source.
 */
package com.atsuishio.superbwarfare.entity.vehicle.base;

import net.minecraft.world.entity.*;
import net.minecraft.world.level.Level;

public class VehicleEntity extends Entity {
    public VehicleEntity(EntityType<?> t, Level l) { super(t, l); }
}
