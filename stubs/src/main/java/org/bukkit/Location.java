// Stand-in of the Bukkit API.
package org.bukkit;

public record Location(World world, double x, double y, double z) {
    public double distanceSquared(Location o) {
        return (x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z);
    }
}
