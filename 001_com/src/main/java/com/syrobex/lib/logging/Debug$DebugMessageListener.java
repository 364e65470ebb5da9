package com.syrobex.lib.logging;

/**
 * Listener for debug messages; wantMessage lets it decline an entry before handleMessage.
 */
public interface Debug$DebugMessageListener {
    boolean wantMessage();

    void handleMessage(Debug$Entry entry);

    void errorOccurred();
}
