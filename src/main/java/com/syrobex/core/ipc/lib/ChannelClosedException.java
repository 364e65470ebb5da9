package com.syrobex.core.ipc.lib;

/**
 * The failure of the commands still waiting for replies on a channel that closed.
 */
public class ChannelClosedException extends IpcException {

    private static final long serialVersionUID = 4410693583077825174L;

    /**
     * Message only. Catching IpcException also catches this.
     */
    public ChannelClosedException(String message) {
        super(message);
    }
}
