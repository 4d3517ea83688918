// Stand-in of the Bukkit API.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

public class BlockBreakEvent implements Cancellable {
    private final Block block;
    private boolean cancelled;

    /**
     * Bukkit's event also carries the breaking player.
     */
    public BlockBreakEvent(Block block) { this.block = block; }

    public Block getBlock() { return block; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
