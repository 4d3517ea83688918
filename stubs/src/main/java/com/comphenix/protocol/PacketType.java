// Stand-in of ProtocolLib.
package com.comphenix.protocol;

public class PacketType {
    public static class Play {
        public static class Server {
            public static final PacketType MAP_CHUNK = new PacketType();
            public static final PacketType MULTI_BLOCK_CHANGE = new PacketType();
        }
    }
}
