// Stand-in of ProtocolLib.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;

import java.util.List;

import org.bukkit.plugin.Plugin;

public abstract class PacketAdapter implements PacketListener {
    private final Plugin plugin;
    private final List<PacketType> types;

    public PacketAdapter(Plugin plugin, PacketType... types) {
        this.plugin = plugin;
        this.types = List.of(types);
    }

    public void onPacketSending(PacketEvent event) { }

    public Plugin getPlugin() { return plugin; }

    /**
     * ProtocolLib exposes these through getSendingWhitelist instead.
     */
    public List<PacketType> getSendingTypes() { return types; }
}
