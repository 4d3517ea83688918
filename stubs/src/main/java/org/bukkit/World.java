// Stand-in of the Bukkit API.
package org.bukkit;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public interface World {
    boolean isChunkLoaded(int x, int z);

    Chunk getChunkAt(int x, int z);

    int getMinHeight();

    int getMaxHeight();

    Block getBlockAt(int x, int y, int z);

    List<Player> getPlayers();
}
