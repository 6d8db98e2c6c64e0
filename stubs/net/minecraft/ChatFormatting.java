// Stand-in for the host: chat colours.
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY, GRAY, AQUA
}
