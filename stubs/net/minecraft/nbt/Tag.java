// Stand-in for the host: a named-binary-tag value.
package net.minecraft.nbt;

public interface Tag {
    byte m_7060_();

    Tag m_6426_();
}
