// Stand-in of ProtocolLib.
package com.comphenix.protocol.events;

import org.bukkit.entity.Player;

public record PacketEvent(PacketContainer packet, Player player) {
    public PacketContainer getPacket() { return packet; }

    public Player getPlayer() { return player; }
}
