package com.syrobex.rwl.integration.multimethodreporting.external.communication;

/**
 * Receives the calls and disconnects read by a PacketReceiver.
 *
 */
public interface PacketListerner {
    /**
     * Called on the receiver thread, once per incoming call packet.
     */
    void receiveCall(Call callPacket);
    /**
     * The packet is null when reading stopped without a Disconnect packet.
     */
    void receiveDisconnect(Disconnect disconnectPacket);
}
