// Stand-in for the host: the platform, which has no browser here and prints what it is asked to
// open.
package net.minecraft;

import net.minecraft.client.Minecraft;

public class Util {
    public enum OS {
        LINUX;

        public void m_137646_(String uri) {
            Minecraft.m_91087_().out.println("[platform] open " + uri);
        }
    }

    public static OS m_137581_() {
        return OS.LINUX;
    }
}
