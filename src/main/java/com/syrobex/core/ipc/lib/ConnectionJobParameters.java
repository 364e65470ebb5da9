/*
 * Read-only settings for one connection job: the target address, the connector to use, the retry
 * strategy and an optional single connection timeout.
 */
package com.syrobex.core.ipc.lib;

import com.syrobex.common.utilities.lib.RetryStrategy;
import com.syrobex.common.utilities.lib.ServiceAtApplication;

public interface ConnectionJobParameters {

    ServiceAtApplication getAddress();

    IpcConnector getConnector();

    RetryStrategy getRetryStrategy();

    boolean hasSingleConnectionTimeoutMillis();

    long getSingleConnectionTimeoutMillis();

}
