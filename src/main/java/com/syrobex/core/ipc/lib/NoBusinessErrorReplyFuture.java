package com.syrobex.core.ipc.lib;

/**
 * An RPC reply that does not take into account the possibility of business exceptions.
 * 
 * @param <T>
 *            the type of the reply
 */
public interface NoBusinessErrorReplyFuture<T> extends RpcReplyFuture<T, NoBusinessErrorReplyFuture<T>> {

    /**
     * Narrows the checked exceptions to IpcException alone.
     */
    @Override
    public T get() throws IpcException;
}
