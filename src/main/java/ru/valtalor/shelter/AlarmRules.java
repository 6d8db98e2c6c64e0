/*
 * Stateless helpers for alarm timing, counted in ticks at 20 per second, and for the squared
 * distance from a point to a line segment.
 */
package ru.valtalor.shelter;

public final class AlarmRules {
    private AlarmRules() {
    }

    public static long deadline(long now, long until, int remainingSeconds, int extraTicks) {
        long requested = now + remainingSeconds * 20L + Math.max(0, Math.min(200, extraTicks));
        // A stored until beyond the largest possible request (seconds plus 220) is cut back to the
        // request; otherwise the later one wins. Example: now 1000, 5 s, extra 50 gives 1150;
        // until 1200 stays, until 2000 becomes 1150.
        long unchanged = until > now + remainingSeconds * 20L + 220L ? requested : Math.max(until, requested);
        return Math.max(now, unchanged);
    }

    public static boolean active(long now, long until) {
        return until > now;
    }

    public static double segmentDistanceSqr(double px, double py, double pz,
            double ax, double ay, double az, double bx, double by, double bz) {
        double abx = bx - ax;
        double aby = by - ay;
        double abz = bz - az;
        double abLen = abx * abx + aby * aby + abz * abz;
        // A near-zero-length segment collapses to its start; otherwise the projection is clamped
        // so the nearest point stays on the segment.
        double t = abLen < 1.0E-9D ? 0.0D
                : Math.max(0.0D, Math.min(1.0D, ((px - ax) * abx + (py - ay) * aby + (pz - az) * abz) / abLen));
        double dx = px - ax - abx * t;
        double dy = py - ay - aby * t;
        double dz = pz - az - abz * t;
        return dx * dx + dy * dy + dz * dz;
    }
}
