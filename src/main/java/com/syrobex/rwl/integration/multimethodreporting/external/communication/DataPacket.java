/*
 * Base of the packets in a call exchange: a flag saying whether the packet is a response, and the
 * RPC id that pairs a call with its answer.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.communication;

public abstract class DataPacket implements ProtocolPacket {
    private final boolean mResponse;
    private final int mRpcId;

    public DataPacket(boolean response, int rpcId) {
        mResponse = response;
        mRpcId = rpcId;
    }

    public boolean isResponse() {
        return mResponse;
    }

    public int getRpcId() {
        return mRpcId;
    }
}
