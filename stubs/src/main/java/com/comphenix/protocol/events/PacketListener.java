// Stand-in of ProtocolLib.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;

import java.util.List;

import org.bukkit.plugin.Plugin;

public interface PacketListener {
    void onPacketSending(PacketEvent event);

    Plugin getPlugin();

    /**
     * ProtocolLib uses getSendingWhitelist here instead.
     */
    List<PacketType> getSendingTypes();
}
