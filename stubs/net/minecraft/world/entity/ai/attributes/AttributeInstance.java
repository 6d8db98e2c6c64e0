// Stand-in for the host: an attribute's base value and modifiers.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AttributeInstance {
    private final double base;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(double base) {
        this.base = base;
    }

    /** The base plus the ADDITION modifiers. */
    public double m_22135_() {
        // Multiply modifiers count for nothing here and no clamp applies, unlike the game's value.
        return base + modifiers.values().stream().filter(m -> m.operation() == AttributeModifier.Operation.ADDITION)
                .mapToDouble(AttributeModifier::amount).sum();
    }

    public void m_22118_(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }

    public void m_22120_(UUID id) {
        modifiers.remove(id);
    }
}
