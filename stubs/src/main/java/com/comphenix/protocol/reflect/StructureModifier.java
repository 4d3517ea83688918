// Stand-in of ProtocolLib.
package com.comphenix.protocol.reflect;

import java.util.List;

public record StructureModifier<T>(List<T> fields) {
    public T read(int fieldIndex) { return fields.get(fieldIndex); }
}
