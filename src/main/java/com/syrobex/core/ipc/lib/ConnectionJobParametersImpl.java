/*
 * Immutable holder for the settings of a connection job, filled once by the constructor. Null
 * address, retry strategy or connector throws NullPointerException at once. The timeout is not
 * validated; any value of zero or below is treated as no timeout.
 */
package com.syrobex.core.ipc.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.syrobex.common.utilities.lib.RetryStrategy;
import com.syrobex.common.utilities.lib.ServiceAtApplication;

public class ConnectionJobParametersImpl implements ConnectionJobParameters {

    private final long mSingleConnectionTimeoutMillis;
    private final RetryStrategy mRetryStrategy;
    private final ServiceAtApplication mAddress;
    private final IpcConnector mConnector;

    public ConnectionJobParametersImpl(long singleConnectionTimeoutMillis,
                                       RetryStrategy retryStrategy,
                                       ServiceAtApplication address,
                                       IpcConnector connector) {
        mAddress = checkNotNull(address);
        mRetryStrategy = checkNotNull(retryStrategy);
        mSingleConnectionTimeoutMillis = singleConnectionTimeoutMillis;
        mConnector = checkNotNull(connector);
    }

    @Override
    public ServiceAtApplication getAddress() {
        return mAddress;
    }

    @Override
    public RetryStrategy getRetryStrategy() {
        return mRetryStrategy;
    }

    @Override
    public boolean hasSingleConnectionTimeoutMillis() {
        // For example 500 gives true while 0 or -1 gives false; the getter below still returns the
        // raw value, so the two are read together.
        return mSingleConnectionTimeoutMillis > 0;
    }

    @Override
    public long getSingleConnectionTimeoutMillis() {
        return mSingleConnectionTimeoutMillis;
    }

    @Override
    public IpcConnector getConnector() {
        return mConnector;
    }

}
