// Stand-in of the Bukkit API.
package org.bukkit.event.block;

import org.bukkit.block.Block;

public record BlockDamageEvent(Block block) {
    public Block getBlock() { return block; }
}
