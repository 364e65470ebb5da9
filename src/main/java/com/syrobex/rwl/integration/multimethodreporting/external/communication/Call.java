/*
 * Request packet: an Action plus the RPC id that pairs it with its answer; its response flag is
 * always false.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.communication;

public class Call extends DataPacket {
    private final Action mAction;

    public Call(Action action, int rpcId) {
        super(false, rpcId);
        mAction = action;
    }

    public Action getAction() {
        return mAction;
    }

}
