// Stand-in for the host: a list of tags of one type.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    private final List<Tag> items = new ArrayList<>();

    public boolean add(Tag tag) {
        return items.add(tag);
    }

    public int size() {
        return items.size();
    }

    public CompoundTag m_128728_(int index) {
        return items.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    /** The element type, 0 when empty. */
    public byte elementType() {
        return items.isEmpty() ? 0 : items.get(0).m_7060_();
    }

    @Override
    public byte m_7060_() {
        return 9;
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        items.forEach(item -> copy.add(item.m_6426_()));
        return copy;
    }
}
