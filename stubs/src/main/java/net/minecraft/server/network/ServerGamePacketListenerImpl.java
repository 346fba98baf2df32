// Stand-in for Minecraft 1.21.1's ServerGamePacketListenerImpl: a player's connection, which
// records what the server sends over it.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class ServerGamePacketListenerImpl {
    public final List<Packet<?>> sentPackets = new ArrayList<>();
    public final List<CustomPacketPayload> sentPayloads = new ArrayList<>();
    private int latency;

    public int latency() { return latency; }
    public void setLatency(int millis) { latency = millis; }

    /**
     * Only records the packet, and nothing is sent.
     */
    public void send(Packet<?> packet) { sentPackets.add(packet); }
}
