/*
 * Picks a free spot for one extra menu button from the screen size and the rectangles already
 * taken. It tries up to three candidates in a fixed order and returns the first one that stays
 * inside the screen margins and keeps a 3-pixel gap from every occupied rectangle. It returns null
 * if none of them does.
 */
package ru.valtalor.shelter.client;

import java.util.List;

public final class MenuButtonLayout {
    private MenuButtonLayout() {
    }

    // Tries below the centre column first, then the top-right and top-left corners
    public static Rect place(int screenWidth, int screenHeight, List<Rect> occupied) {
        // The 200-wide centre candidate sits 6 pixels under the lowest box that shares its column.
        // For example, on a 480x270 screen with a box at y 120 and height 20 in that column, y =
        // max(135, 140) + 6 = 146.
        Rect below = new Rect((screenWidth - 200) / 2, lowestRelevantY(screenWidth, screenHeight, occupied) + 6, 200, 20);
        if (fits(below, screenWidth, screenHeight, occupied)) {
            return below;
        }

        Rect topRight = new Rect(screenWidth - 112, 8, 104, 20);
        if (fits(topRight, screenWidth, screenHeight, occupied)) {
            return topRight;
        }

        Rect topLeft = new Rect(8, 8, 104, 20);
        return fits(topLeft, screenWidth, screenHeight, occupied) ? topLeft : null;
    }

    private static int lowestRelevantY(int screenWidth, int screenHeight, List<Rect> occupied) {
        // Starting at half the screen height keeps the centre candidate in the lower half, even
        // when nothing else sits in the column.
        int result = screenHeight / 2;
        int centerLeft = (screenWidth - 200) / 2;
        for (Rect rect : occupied) {
            boolean sharesColumn = rect.x < centerLeft + 200 && rect.x + rect.width > centerLeft;
            if (sharesColumn) {
                result = Math.max(result, rect.y + rect.height);
            }
        }
        return result;
    }

    private static boolean fits(Rect rect, int screenWidth, int screenHeight, List<Rect> occupied) {
        // Enforces a 4-pixel margin on the left, top and right and leaves 24 pixels free at the
        // bottom.
        if (rect.x < 4 || rect.y < 4 || rect.x + rect.width > screenWidth - 4 || rect.y + rect.height > screenHeight - 24) {
            return false;
        }
        return occupied.stream().noneMatch(rect::overlaps);
    }

    public record Rect(int x, int y, int width, int height) {
        // Overlap test with a 3-pixel gap required between rectangles
        boolean overlaps(Rect other) {
            return x < other.x + other.width + 3
                && x + width + 3 > other.x
                && y < other.y + other.height + 3
                && y + height + 3 > other.y;
        }
    }
}
