/*
 * A Runnable that holds a listener call, its listener and a list of workflow item IDs. On run it
 * passes the listener and the IDs to callListenerSpi, so the call can be built now and run later
 * on whatever thread executes it.
 */
package com.syrobex.rwl.dictation.transfermanager;

import com.google.common.collect.ImmutableList;

public class AbstractTransferManagerTransferListenerCallClosure implements Runnable {

    public final TransferListenerCall transferListenerCall;
    public final TransferListener listener;
    public final ImmutableList workflowItemIds;

    public AbstractTransferManagerTransferListenerCallClosure(TransferListenerCall transferListenerCall,
            TransferListener listener,
            ImmutableList workflowItemIds) {
        this.transferListenerCall = transferListenerCall;
        this.listener = listener;
        this.workflowItemIds = workflowItemIds;
    }

    @Override
    public void run() {
        transferListenerCall.callListenerSpi(listener, workflowItemIds);
    }
}
