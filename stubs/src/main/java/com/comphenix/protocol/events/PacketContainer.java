// Stand-in of ProtocolLib.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;

public record PacketContainer(PacketType type, StructureModifier<Integer> integers) {
    public StructureModifier<Integer> getIntegers() { return integers; }
}
