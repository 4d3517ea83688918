// Stand-in of the Bukkit API.
package org.bukkit;

import org.bukkit.block.Block;

public interface Chunk {
    World getWorld();

    Block getBlock(int x, int y, int z);
}
