// Stand-in for the host: a creative tab.
package net.minecraft.world.item;

public class CreativeModeTab {
}
