package com.syrobex.rwl.dictation.transfermanager;

import com.google.common.collect.ImmutableList;

/**
 * One call on the transfer listener, made later on the event thread for the given item ids.
 */
public interface TransferListenerCall {

    /**
     * Shared calls hold no state, while per-event calls capture the values they pass on.
     */
    void callListenerSpi(TransferListener listener, ImmutableList workflowItemIds);
}
