// Stand-in of the Bukkit API.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
    World getWorld();

    Location getLocation();

    void sendBlockChange(Location loc, BlockData block);
}
