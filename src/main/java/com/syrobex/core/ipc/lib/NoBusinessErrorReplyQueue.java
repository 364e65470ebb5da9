package com.syrobex.core.ipc.lib;

import java.util.List;

/**
 * See {@link RpcReplyQueue} then consider the restrictions listed in {@link NoBusinessErrorReplyFuture}.
 * 
 * @param <T>
 *            the type of the reply
 */
public interface NoBusinessErrorReplyQueue<T> extends RpcReplyQueue<T> {

    /**
     * Narrows the checked exceptions to IpcException alone, as in NoBusinessErrorReplyFuture.
     */
    @Override
    public T take() throws IpcException;

    @Override
    public List<T> takeAll() throws IpcException;

}
