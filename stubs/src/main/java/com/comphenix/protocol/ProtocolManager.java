// Stand-in of ProtocolLib.
package com.comphenix.protocol;

import com.comphenix.protocol.events.PacketListener;

import org.bukkit.plugin.Plugin;

public interface ProtocolManager {
    void addPacketListener(PacketListener listener);

    void removePacketListeners(Plugin plugin);
}
